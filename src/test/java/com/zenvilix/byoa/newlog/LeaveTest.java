/*
 * Drives the leave screens end to end under Robolectric, against the seeded OfficeServer that
 * LogEnv starts. An applicant fills the add form and picks an approver through a picker screen.
 * The test then switches the device to another seed user with become and checks the lists and
 * detail screens that user sees. Each test begins with start, which resets the server, while
 * become keeps the server's rows, so later steps see what earlier steps stored. Results are
 * checked on screen and directly in the server's leaves and leaveApprovals tables.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.newlog.person.LeaveLeaderPersonActivity;
import com.zenvilix.byoa.newlog.person.LeavePersonActivity;
import com.zenvilix.common.StaticParam;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	/** This device now belongs to another seed user, logged in as StartupActivity would. */
	static void become(int portid) {
		String n = String.valueOf(portid - 1000);
		TestEnv.device("86000000000000" + n, "46000000000000" + n);
		StaticParam.InitialPrefs(RuntimeEnvironment.getApplication());
		login(portid);
	}

	/** Opens the approver picker from the form, lets choose pick the people and hands the result back. */
	static void pickApprovers(Activity add, Class<? extends Activity> picker, java.util.function.Consumer<Activity> choose) {
		// The picker must be the next activity the form started, and it is built from that same
		// intent so its extras reach it. Its result is replayed into the form only after
		// tv_confirm has set it, which is why the confirm click comes before receiveResult.
		click(add, R.id.tv_lp);
		Intent request = shadowOf(add).getNextStartedActivity();
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, request).setup().get();
		choose.accept(p);
		click(p, R.id.tv_confirm);
		shadowOf(add).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** Picks a date in the form's date field, days from today. */
	static void date(Activity add, int field, int days) {
		// days may be negative: -1 selects yesterday, which the first test uses to reach the
		// form's past-date check.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		click(add, field);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
	}

	/**
	 * Sets a reason, a leave day of tomorrow, a return day after that and a contact number, which
	 * is enough for a submit to pass the form's checks once an approver is chosen.
	 */
	static void fill(Activity add, String reason) {
		((EditText) add.findViewById(R.id.et_sy)).setText(reason);
		date(add, R.id.tv_lk, 1);
		date(add, R.id.tv_fh, 2);
		((EditText) add.findViewById(R.id.et_lf)).setText("13800000000");
	}

	/**
	 * setup starts the list's load, and the wait holds until the adapter reports exactly rows
	 * entries, so no assertion reads a half-filled list.
	 */
	static <T extends Activity> ActivityController<T> list(Class<T> c, int rows) {
		ActivityController<T> list = Robolectric.buildActivity(c).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.content_view);
		TestEnv.await(() -> lv.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Renders row i fresh, with no recycled view, and joins its title and info with " | ", the
	 * form every row assertion compares against.
	 */
	static String row(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		View row = lv.getAdapter().getView(i, null, lv);
		return text(row, R.id.tv_title) + " | " + text(row, R.id.tv_info);
	}

	@Test
	public void staffAppliesToColleagueWhoApprovesFromAllApplications() throws Exception {
		start(1001);
		LeaveAddActivity add = open(LeaveAddActivity.class, new Intent());
		// An empty form is refused before any date or approver is set.
		click(add, R.id.tv_sub);
		assertEquals("请选择请假对象", alert());
		date(add, R.id.tv_lk, -1);
		assertEquals("离开时间不能早于今天", alert());

		// the own department's people; the server refuses oneself, and the form shows why
		pickApprovers(add, LeavePersonActivity.class, p -> clickRow((ListView) p.findViewById(R.id.list), 0));
		assertEquals("张明", text(add, R.id.tv_lp));
		fill(add, "到市里开会");
		click(add, R.id.tv_sub);
		assertEquals("不能选择本人作为请假对象", alert());

		// Row 1 replaces the earlier choice, so the same form now submits successfully.
		pickApprovers(add, LeavePersonActivity.class, p -> clickRow((ListView) p.findViewById(R.id.list), 1));
		assertEquals("李华", text(add, R.id.tv_lp));
		click(add, R.id.tv_sub);
		assertEquals("添加成功", alert());
		// ok dismisses the success alert, and the form is finishing only after that.
		ok();
		assertTrue(add.isFinishing());
		JSONObject leave = server.find("leaves", "reason", "到市里开会");
		// The approval row is keyed by the leave's applyid and names the picked colleague, portid
		// 1002, as approver.
		assertEquals("1002", server.find("leaveApprovals", "applyid", leave.optString("applyid")).optString("portid"));

		// the colleague, who approves no one's leave by role, finds it among all applications
		become(1002);
		// The list holds two rows: the seed's already approved leave and the leave just filed,
		// still pending, in that order.
		Activity all = list(LeaveAllListActivity.class, 2).get();
		assertEquals("参加市里培训 | 李华：同意（2024-03-01 10:00:00）", row(all, 0));
		assertEquals("到市里开会 | 李华：待审批", row(all, 1));
		clickRow((ListView) all.findViewById(R.id.content_view), 1);
		LeaveInfoActivity info = next(all, LeaveInfoActivity.class);
		assertEquals("请假人：张明 部 门：办公室(科长)", text(info, R.id.tv_na) + " " + text(info, R.id.tv_po));
		click(info, R.id.btn_ag);
		// The approval is made with no opinion typed, yet a content value is stored, checked next
		// against the server row.
		TestEnv.await(info::isFinishing);
		assertEquals("同意", server.find("leaveApprovals", "applyid", leave.optString("applyid")).optString("content"));
	}

	@Test
	public void leaderPicksApproverFromTreeApproverApprovesApplicantSeesTrail() throws Exception {
		start(1003);
		LeaveAddActivity add = open(LeaveAddActivity.class, new Intent());
		// The leader picker is a tree: clicking a child of the first department group fills
		// lv_main with its people, and the first person becomes the choice shown in tv_name.
		pickApprovers(add, LeaveLeaderPersonActivity.class, p -> {
			assertEquals("四套班子", text(p, R.id.tv_title));
			ExpandableListView depts = (ExpandableListView) p.findViewById(R.id.elv_main);
			depts.getExpandableListAdapter().getChildView(0, 0, true, null, depts).performClick();
			ListView people = (ListView) p.findViewById(R.id.lv_main);
			people.getAdapter().getView(0, null, people).performClick();
			assertEquals("赵刚", text(p, R.id.tv_name));
		});
		fill(add, "赴省厅汇报");
		click(add, R.id.tv_sub);
		assertEquals("添加成功", alert());

		become(1004);
		// The controller is kept, not only the activity, so the same pending list can be paused
		// and resumed later to make it reload.
		ActivityController<LeaveUncheckListActivity> pending = list(LeaveUncheckListActivity.class, 1);
		assertEquals("赴省厅汇报 | 赵刚：待审批", row(pending.get(), 0));
		clickRow((ListView) pending.get().findViewById(R.id.content_view), 0);
		LeaveInfoActivity info = next(pending.get(), LeaveInfoActivity.class);
		assertEquals("请假人：王芳 部 门：财政局(局长)", text(info, R.id.tv_na) + " " + text(info, R.id.tv_po));
		((EditText) info.findViewById(R.id.et_info)).setText("同意，注意安全");
		click(info, R.id.btn_ag);
		TestEnv.await(info::isFinishing);
		// Unlike the add form, approval reports through a toast, which is read once the detail
		// screen has finished.
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());

		// approved, it leaves the pending list for the approved one
		pending.pause().resume();
		// tv_null shows once the reloaded list is empty, and the wait polls for that instead of a
		// row count.
		TestEnv.await(() -> pending.get().findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) pending.get().findViewById(R.id.content_view)).getCount());
		Activity checked = list(LeaveCheckedListActivity.class, 1).get();
		// Only the prefix is fixed, because the text goes on with the approval time in full-width
		// brackets. The row itself serves as the failure message.
		assertTrue(row(checked, 0), row(checked, 0).startsWith("赴省厅汇报 | 赵刚：同意，注意安全（"));
		clickRow((ListView) checked.findViewById(R.id.content_view), 0);
		// An already decided leave opens with ll_btn hidden, so it can't be approved twice.
		assertEquals(View.GONE, next(checked, LeaveInfoActivity.class).findViewById(R.id.ll_btn).getVisibility());

		become(1003);
		Activity mine = list(PersonalLeaveListActivity.class, 1).get();
		clickRow((ListView) mine.findViewById(R.id.content_view), 0);
		// The applicant's own detail screen shows the same approver and opinion in tv_as.
		assertTrue(text(next(mine, PersonalLeaveInfo.class), R.id.tv_as).startsWith("赵刚：同意，注意安全（"));
	}

	@Test
	public void ownApplicationCancelledUntilItsReturnDate() throws Exception {
		start(1001);
		// The seed gives applicant 1001 exactly one leave, already approved, whose return day has
		// passed.
		ActivityController<PersonalLeaveListActivity> mine = list(PersonalLeaveListActivity.class, 1);
		assertEquals("参加市里培训 | 李华：同意（2024-03-01 10:00:00）", row(mine.get(), 0));
		clickRow((ListView) mine.get().findViewById(R.id.content_view), 0);
		PersonalLeaveInfo info = next(mine.get(), PersonalLeaveInfo.class);
		assertEquals("请假时间：2024-03-04至2024-03-06", text(info, R.id.tv_time));
		click(info, R.id.tv_cancle);
		// Cancelling is refused once the current date is past the leave's return date.
		assertEquals("当前日期已经大于请假外出的结束日期，不允许取消!", alert());

		String today = com.zenvilix.common.MyTime.getDate();
		// A second leave is written straight into the server's table, leaving and returning today.
		// It reaches the allowed case, so a return date of today still counts as cancellable.
		server.table("leaves").put(new JSONObject().put("applyid", "2").put("portid", 1001).put("reason", "下乡调研")
				.put("leaveDate", today).put("returnDate", today));
		// pause and resume make the list reload from the server, and the new leave comes second.
		mine.pause().resume();
		TestEnv.await(() -> ((ListView) mine.get().findViewById(R.id.content_view)).getAdapter().getCount() == 2);
		clickRow((ListView) mine.get().findViewById(R.id.content_view), 1);
		info = next(mine.get(), PersonalLeaveInfo.class);
		click(info, R.id.tv_cancle);
		TestEnv.await(info::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling sets a cancelled flag on the row rather than removing it from the table. The
		// reload below leaves it out of the personal list, which drops back to one row.
		assertTrue(server.find("leaves", "applyid", "2").optBoolean("cancelled"));
		mine.pause().resume();
		TestEnv.await(() -> ((ListView) mine.get().findViewById(R.id.content_view)).getAdapter().getCount() == 1);
	}
}
