/*
 * Checks the signed-in user's own log screens against rows put straight into the server. It covers
 * the daily log list for the month in LogStaticParam, its detail screen, and the rule that only
 * recent logs can be edited. It then covers the weekly plan, weekly summary and monthly plan lists
 * with their detail screens. Each edit goes through the detail screen's change button and is
 * checked both by alert and in the server table. The last step is a save that fails once the
 * server is unreachable.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwnLogsTest {

	/**
	 * Locale.US keeps the digits ASCII; for example, days 2 gives the date two days before today
	 * in yyyy-MM-dd.
	 */
	static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	static ListView list(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.lp_lv);
		// The adapter appears and the list turns visible only after loading, so the wait covers
		// both before any row is read.
		TestEnv.await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		return list;
	}

	static String row(ListView list, int position, int id) {
		// Builds the row view fresh and trims the field's text, dropping surrounding spaces.
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString().trim();
	}

	/** Switches the detail screen to editing, types the text and saves it. */
	static void edit(Activity a, int field, String content) {
		// The same button first switches to editing and then saves, so it is clicked once before
		// typing and once after.
		click(a, R.id.logview_change);
		((EditText) a.findViewById(field)).setText(content);
		click(a, R.id.logview_change);
	}

	@Test
	public void ownDailyLogsByMonthAndEditingWithinThreeDays() throws Exception {
		start(1001);
		JSONObject recent = daily(1001, daysAgo(2), "上午旧", "下午旧");
		daily(1001, daysAgo(3), "三天前", "");
		// the month of the recent log, as the month picker leaves it, and a log a month before
		Calendar month = Calendar.getInstance();
		month.add(Calendar.DAY_OF_MONTH, -2);
		LogStaticParam.LOG_YEAR = month.get(Calendar.YEAR);
		LogStaticParam.LOG_MONTH = month.get(Calendar.MONTH) + 1;
		LogStaticParam.LOG_P_TIME = daysAgo(2).substring(0, 7);
		Calendar last = (Calendar) month.clone();
		last.add(Calendar.MONTH, -1);
		daily(1001, new SimpleDateFormat("yyyy-MM-15", Locale.US).format(last.getTime()), "上月的", "");

		LogUserListActivity logs = open(LogUserListActivity.class, new Intent());
		assertEquals("张明", text(logs, R.id.log_text_name));
		ListView list = list(logs);
		// The list shows one month. other is 1 only when the three-day-old log falls in the same
		// month as the two-day-old one. On the 3rd of a month, for example, they split across
		// months and other is 0.
		int other = recent.optString("add_day").substring(0, 7).equals(daysAgo(3).substring(0, 7)) ? 1 : 0;
		assertEquals(1 + other, list.getAdapter().getCount());
		// Row 0 is the newer log, so the list runs newest first.
		assertEquals("上午旧", row(list, 0, R.id.amcontent));

		clickRow(list, 0);
		LogView view = next(logs, LogView.class);
		TestEnv.await(() -> text(view, R.id.lv_am).contains("上午旧"));
		// The change button shows for the two-day-old log.
		assertEquals(View.VISIBLE, view.findViewById(R.id.logview_change).getVisibility());
		edit(view, R.id.lv_am, "上午新");
		assertEquals("修改成功", alert());
		// recent is the stored row, so the saved text is read back through it. The afternoon text
		// is left as it was.
		assertEquals("上午新 下午旧", recent.get("amContent") + " " + recent.get("pmContent"));

		if (other == 1) {
			clickRow(list, 1);
			LogView old = next(logs, LogView.class);
			// The three-day-old log opens without the change button.
			assertEquals(View.GONE, old.findViewById(R.id.logview_change).getVisibility());
		}

		click(logs, R.id.log_mon_back);
		// After stepping back a month, the last row must be the log of the 15th. The wait checks
		// the last row rather than a count because, early in a month, the three-day-old log also
		// lands in that month and sorts before it.
		TestEnv.await(() -> list.getAdapter().getCount() > 0 && "上月的".equals(row(list, list.getAdapter().getCount() - 1, R.id.amcontent)));
		// The header shows the stepped-back year and month with no leading zero on the month.
		assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月工作日志", text(logs, R.id.log_person_time));
	}

	@Test
	public void ownWeeklyPlansSummariesAndMonthlyPlansAreShownAndEdited() throws Exception {
		start(1001);
		String today = daysAgo(0);
		server.table("weeklies").put(new JSONObject().put("weeklyid", 1).put("type", 3).put("portid", 1001).put("add_day", today).put("content", "周计划"));
		server.table("weeklies").put(new JSONObject().put("weeklyid", 2).put("type", 6).put("portid", 1001).put("add_day", today).put("content", "周总结"));
		server.table("monthlies").put(new JSONObject().put("monthlyid", 1).put("portid", 1001).put("add_day", today).put("content", "月计划"));

		LogUserWeekActivity weeks = open(LogUserWeekActivity.class, new Intent());
		clickRow(list(weeks), 0);
		LogWView week = next(weeks, LogWView.class);
		assertEquals("周计划", text(week, R.id.tv_content));
		edit(week, R.id.lv_content, "新周计划");
		assertEquals("修改成功", alert());
		assertEquals("新周计划", server.find("weeklies", "weeklyid", 1).get("content"));

		LogUserWeekSuActivity sums = open(LogUserWeekSuActivity.class, new Intent());
		ListView sumList = list(sums);
		// Only the type 6 row is listed, though the type 3 row shares the weeklies table and the
		// date.
		assertEquals(1, sumList.getAdapter().getCount());
		clickRow(sumList, 0);
		edit(next(sums, LogWsView.class), R.id.lv_content, "新周总结");
		assertEquals("修改成功", alert());
		assertEquals("新周总结", server.find("weeklies", "weeklyid", 2).get("content"));

		LogUserMonthActivity months = open(LogUserMonthActivity.class, new Intent());
		ListView monthList = list(months);
		// Month rows read year and month, with parseInt dropping the leading zero, so "2025-01-10"
		// gives "2025年1月".
		assertEquals(today.substring(0, 4) + "年" + Integer.parseInt(today.substring(5, 7)) + "月", row(monthList, 0, R.id.time));
		clickRow(monthList, 0);
		LogMView month = next(months, LogMView.class);
		edit(month, R.id.lv_content, "新月计划");
		assertEquals("修改成功", alert());
		assertEquals("新月计划", server.find("monthlies", "monthlyid", 1).get("content"));

		// a save that can't reach the server says so
		serverUnreachable();
		// The monthly detail screen stays open and is edited again after serverUnreachable.
		edit(month, R.id.lv_content, "断网时的月计划");
		assertEquals("修改失败，请确保网络、服务正常！", alert());
	}
}
