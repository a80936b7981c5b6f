/*
 * Tests cover the leader's overview of daily logs by department, a person's log tabs, leaders'
 * comments on a log and their edits, and the department list. They rely on LogEnv's start, daily,
 * open, next, click, clickRow, text, alert and ok helpers and its server. rows renders each
 * overview row as a short string, choose picks an item in the latest list dialog and confirms it,
 * and await waits until the rendered rows contain an expected run. Selections pass between screens
 * through LogStaticParam's static fields, which some tests set directly.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.view.ScrollListView;
import com.zenvilix.common.MyTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderTest {

	/** Each row of the overview: a department heading, or name | morning | morning's reviewer. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row whose info block is gone is a department heading, shown in brackets; any other
			// row gives the name's first line, the trimmed morning text and, when the morning
			// badge shows, the reviewer's first word.
			if (row.findViewById(R.id.ll_info).getVisibility() == View.GONE) {
				rows.add("[" + ((android.widget.TextView) row.findViewById(R.id.log_text)).getText() + "]");
			} else {
				View badge = row.findViewById(R.id.rl_am);
				rows.add(((android.widget.TextView) row.findViewById(R.id.log_ld)).getText().toString().split("\n")[0] + "|"
						+ ((android.widget.TextView) row.findViewById(R.id.amcontent)).getText().toString().trim()
						+ (badge.getVisibility() == View.VISIBLE ? "|" + ((android.widget.TextView) row.findViewById(R.id.tv_am)).getText().toString().split(" ")[0] : ""));
			}
		}
		return rows;
	}

	static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Both steps are needed: the click only selects the item, and the positive button applies
		// it.
		shadowOf(d).clickOnItem(item);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
	}

	/** Waits until the rows hold these, in this order. */
	static void await(ListView list, String expected) {
		// The outer brackets of the list's string make anchors: "[[财政局], 王芳|, 刘洋|]" can only match
		// when the whole list is exactly those rows, while "[[县领导], 赵刚|" matches only at the
		// start.
		TestEnv.await(() -> list.getAdapter() != null && rows(list).toString().contains(expected));
	}

	@Test
	public void leaderOverviewByDepartmentWithGroupFilterSearchAndDays() throws Exception {
		start(1004);
		JSONObject d = daily(1001, MyTime.getDate(), "整理档案", "");
		// The review is linked by dailyid; its type "1" puts it under the morning, as the "2"
		// stored for the afternoon comment further down shows, so the row reads "张明|整理档案|赵刚".
		server.table("reviews").put(new JSONObject().put("id", 1).put("dailyid", d.get("dailyid")).put("dailyType", "1")
				.put("review_content", "好").put("review_time", "10:00").put("review_username", "赵刚").put("review_portid", "1004"));
		// Port 1003's log is dated yesterday, so it appears only after stepping back one day.
		daily(1003, OwnLogsTest.daysAgo(1), "昨天的预算", "");

		LogfActivity logf = open(LogfActivity.class, new Intent());
		ListView list = (ListView) logf.findViewById(R.id.log_listview);
		await(list, "[[县领导], 赵刚|, [办公室], 张明|整理档案|赵刚, 李华|, [财政局], 王芳|, 刘洋|, [城东镇], 陈静|");

		click(logf, R.id.log_select);
		// Item 2 of the group dialog keeps only the county departments' headings and rows.
		choose(2);
		assertEquals("县直部门", text(logf, R.id.log_select));
		assertEquals("[[办公室], 张明|整理档案|赵刚, 李华|, [财政局], 王芳|, 刘洋|]", rows(list).toString());
		click(logf, R.id.log_select);
		choose(0);
		// Item 0 brings back every group.
		assertTrue(rows(list).toString().startsWith("[[县领导], 赵刚|, [办公室], 张明|整理档案|赵刚, 李华|, [财政局], 王芳|, 刘洋|, [城东镇]"));

		click(logf, R.id.log_search);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(search).getView()).setText("财政");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		await(list, "[[财政局], 王芳|, 刘洋|]");
		click(logf, R.id.tv_back);
		// tv_back steps one day back, which shows yesterday's log, and the static year and month
		// follow that day; the month is zero-padded to compare with the yyyy-MM prefix.
		await(list, "[[财政局], 王芳|昨天的预算, 刘洋|]");
		assertEquals(OwnLogsTest.daysAgo(1).substring(0, 7), LogStaticParam.LOG_YEAR + "-" + String.format("%02d", LogStaticParam.LOG_MONTH));
		// tv_go steps forward again to today, where 1003 has no log.
		click(logf, R.id.tv_go);
		await(list, "[[财政局], 王芳|, 刘洋|]");
		click(logf, R.id.log_selectdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] day = OwnLogsTest.daysAgo(1).split("-");
		// DatePickerDialog months start at 0, hence the minus one.
		picker.updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		await(list, "[[财政局], 王芳|昨天的预算, 刘洋|]");

		click(logf, R.id.log_search);
		search = ShadowAlertDialog.getLatestAlertDialog();
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		click(logf, R.id.log_type);
		// Item 1 of the type dialog shows only the leader's own departments; 张明's morning is empty
		// because the chosen day is still yesterday.
		choose(1);
		assertEquals("分管部门", text(logf, R.id.log_type));
		await(list, "[[办公室], 张明|, 李华|]");

		// Row 0 is the office heading, so row 1 is 张明.
		clickRow(list, 1);
		LogPersonalMainActivity person = next(logf, LogPersonalMainActivity.class);
		// Clicking the row stores the person's port, name and department in static fields for the
		// next screens.
		assertEquals("1001 张明 办公室", LogStaticParam.SELECT_USER_PORT_ID + " " + LogStaticParam.SELECT_NAME + " " + LogStaticParam.SELECT_DEP);
		TabHost tabs = person.getTabHost();
		assertEquals(LogPersonalWeekSuActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("2")).getContentAsIntent().getComponent().getClassName());
		click(person, R.id.top_title);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ll_m).performClick();
		// The title popup's ll_m entry switches to tab 3, as on the home screen.
		assertEquals("3 月计划", tabs.getCurrentTabTag() + " " + text(person, R.id.top_title));
	}

	@Test
	public void groupFilterAfterADayStepSurvivesATypeChangeThatDropsTheGroup() throws Exception {
		start(1004);
		daily(1003, OwnLogsTest.daysAgo(1), "昨天的预算", "");
		LogfActivity logf = open(LogfActivity.class, new Intent());
		ListView list = (ListView) logf.findViewById(R.id.log_listview);
		await(list, "[[县领导], 赵刚|");
		click(logf, R.id.tv_back);
		await(list, "王芳|昨天的预算");
		click(logf, R.id.log_select);
		// After the day step, group 1 leaves only the 县领导 heading and its row.
		choose(1);
		assertEquals("[[县领导], 赵刚|]", rows(list).toString());
		// the leader's own departments hold no 县领导 group: the whole result shows
		click(logf, R.id.log_type);
		choose(1);
		await(list, "[[办公室], 张明|, 李华|]");
	}

	@Test
	public void leaderCommentsOnADailyLogAndEditsTheComment() throws Exception {
		start(1004);
		JSONObject d = daily(1001, MyTime.getDate(), "整理档案", "下午开会");
		// as a row of the overview opens a person's logs
		LogStaticParam.SELECT_USER_PORT_ID = "1001";
		LogStaticParam.SELECT_NAME = "张明";
		LogStaticParam.SELECT_DEP = "办公室";
		LogPersonalMainActivity person = open(LogPersonalMainActivity.class, new Intent());
		LogPersonalListActivity logs = TestEnv.tab(person, "0", LogPersonalListActivity.class);
		assertEquals("张明", text(logs, R.id.log_text_name));
		ListView list = (ListView) logs.findViewById(R.id.lp_lv);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		LogView view = next(logs, LogView.class);
		// The change button is hidden when a leader views another person's log.
		assertEquals(View.GONE, view.findViewById(R.id.logview_change).getVisibility());
		// The afternoon text loads asynchronously, so the wait precedes the comment.
		TestEnv.await(() -> text(view, R.id.lv_pm).contains("下午开会"));

		click(view, R.id.tv_review_pm);
		((EditText) view.findViewById(R.id.et_content)).setText("很好");
		click(view, R.id.tv_submit);
		assertEquals("点评成功", alert());
		ok();
		ScrollListView pm = (ScrollListView) view.findViewById(R.id.sv_pm);
		TestEnv.await(() -> pm.getAdapter() != null && pm.getAdapter().getCount() == 1);
		JSONObject review = server.find("reviews", "dailyid", d.get("dailyid"));
		// The afternoon comment is stored with type "2" under the commenting leader's name.
		assertEquals("2 很好 赵刚", review.get("dailyType") + " " + review.get("review_content") + " " + review.get("review_username"));

		// The long-click listener is called directly, with a null view, on the first comment; it
		// opens the edit screen filled with that comment.
		pm.getOnItemLongClickListener().onItemLongClick(pm, null, 0, 0);
		ReviewUpdateActivity update = next(view, ReviewUpdateActivity.class);
		assertEquals("很好", text(update, R.id.et_content));
		((EditText) update.findViewById(R.id.et_content)).setText("非常好");
		click(update, R.id.tv_sub);
		assertEquals("修改成功", alert());
		// The edit changes the same server row fetched above.
		assertEquals("非常好", review.get("review_content"));
	}

	static int commentLink(int portid, String dept) throws Exception {
		start(portid);
		// The viewed person's department decides whether the logged-in user may comment; the log
		// belongs to port 1006 and opens in "select" mode.
		LogStaticParam.SELECT_DEP = dept;
		JSONObject d = daily(1006, MyTime.getDate(), "a", "b");
		LogView view = open(LogView.class, new Intent().putExtra("flag", "select").putExtra("dailyid", d.getString("dailyid")).putExtra("time", MyTime.getDate()));
		return view.findViewById(R.id.tv_review_am).getVisibility();
	}

	@Test
	public void mainResponsibleCommentsInOwnDepartmentOnly() throws Exception {
		// Port 1003 gets the comment link only for 财政局, and port 1001 never gets it for 办公室.
		assertEquals(View.VISIBLE, commentLink(1003, "财政局"));
		assertEquals(View.GONE, commentLink(1003, "办公室"));
		assertEquals(View.GONE, commentLink(1001, "办公室"));
	}

	@Test
	public void personsUnitWeeklySummariesOpen() throws Exception {
		start(1004);
		// A type-6 weekly entry for 1003, dated today, is what the unit summary tab lists.
		server.table("weeklies").put(new JSONObject().put("weeklyid", 7).put("type", 6).put("portid", 1003).put("add_day", MyTime.getDate()).put("content", "财政总结"));
		LogStaticParam.SELECT_USER_PORT_ID = "1003";
		LogPersonalWeekSuActivity sums = TestEnv.tab(open(LogPersonalMainActivity.class, new Intent()), "2", LogPersonalWeekSuActivity.class);
		ListView list = (ListView) sums.findViewById(R.id.lp_lv);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		LogWView week = next(sums, LogWView.class);
		assertEquals("财政总结", text(week, R.id.tv_content));
		assertEquals(View.GONE, week.findViewById(R.id.logview_change).getVisibility());
		// The weekly id reaches the week view as the dailyid extra, as the string "7".
		assertEquals("7", week.getIntent().getStringExtra("dailyid"));
		// The time line reads as a year and a week number.
		assertTrue(text(week, R.id.lv_time).matches("\\d{4}年第\\d+周"));
		assertEquals(MyTime.getCurrentYear() + "年" + MyTime.getCurrentMonth() + "月单位周总结", text(sums, R.id.log_person_time));
	}

	@Test
	public void departmentListBySection() throws Exception {
		start(1001);
		daily(1002, MyTime.getDate(), "信息维护", "");
		// The month is cleared first to show that opening the list resets it to the current month.
		LogStaticParam.LOG_MONTH = 0;
		LogsActivity dept = open(LogsActivity.class, new Intent());
		ListView list = (ListView) dept.findViewById(R.id.log_listview);
		TestEnv.await(() -> list.getAdapter().getCount() == 4);
		assertEquals(MyTime.getCurrentMonth(), LogStaticParam.LOG_MONTH);
		View heading = list.getAdapter().getView(2, null, list);
		// The row at position 2 is the 信息科 section heading, and the row below it is 李华 with
		// today's text.
		assertEquals("信息科", ((android.widget.TextView) heading.findViewById(R.id.log_text)).getText().toString());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("李华 信息维护", ((android.widget.TextView) row.findViewById(R.id.log_ld)).getText() + " "
				+ ((android.widget.TextView) row.findViewById(R.id.amcontent)).getText().toString().trim());
		clickRow(list, 3);
		next(dept, LogPersonalMainActivity.class);
		// Clicking the person row stores that person's port and name before the person screen
		// opens.
		assertEquals("1002 李华", LogStaticParam.SELECT_USER_PORT_ID + " " + LogStaticParam.SELECT_NAME);
	}
}
