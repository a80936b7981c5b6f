/*
 * Submits logs through the new-log, persons and back-fill screens and checks what reaches the
 * server's dailies and weeklies tables. It covers refusal of blank content, one entry per period
 * and per back-filled day, the failure alert when the server can't be reached, and the portid an
 * entry is filed under when the writer picks a person from the spinner. The radio ids orderBy1 to
 * orderBy4 choose the kind of entry, as the assertions on amContent, pmContent and weekly types 3
 * and 6 show.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.MyTime;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteLogTest {

	/**
	 * The type view is clicked before the content is typed and submitted.
	 */
	static void write(android.app.Activity a, int type, String content) {
		a.findViewById(type).performClick();
		submit(a, content);
	}

	static void submit(android.app.Activity a, String content) {
		((EditText) a.findViewById(R.id.log_info)).setText(content);
		click(a, R.id.logadd_submit);
	}

	/** Picks the back-fill day in the date dialog. */
	static void pick(android.app.Activity a, int year, int month0, int day) {
		click(a, R.id.tv_lk);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month0, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
	}

	/** Picks an entry of the person spinner, as a tap does (selection is reported on layout). */
	static void select(android.app.Activity a, int position) {
		((Spinner) a.findViewById(R.id.spinner)).setSelection(position);
		// setSelection alone reports nothing until layout, so the main looper is idled for 100 ms
		// to deliver the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void ownLogIsStoredOnceAndEmptyContentIsRefused() throws Exception {
		start(1001);
		LogAddActivity add = open(LogAddActivity.class, new Intent());
		// Content of blanks only counts as empty, and nothing is stored.
		write(add, R.id.orderBy1, "  ");
		assertEquals("内容不能为空！", alert());
		ok();
		assertEquals(0, server.rows("dailies").size());

		write(add, R.id.orderBy1, "整理档案");
		assertEquals("添加成功", alert());
		ok();
		assertTrue(add.isFinishing());
		JSONObject d = server.rows("dailies").get(0);
		// The entry is stored under the user's portid and today's date, with orderBy1 filling
		// amContent.
		assertEquals("1001 " + MyTime.getDate() + " 整理档案", d.get("portid") + " " + d.get("add_day") + " " + d.get("amContent"));

		add = open(LogAddActivity.class, new Intent());
		write(add, R.id.orderBy1, "又一次");
		// A fresh form for the same period is refused, while a different type on the same form is
		// accepted.
		assertEquals("该时段日志已填报", alert());
		ok();
		write(add, R.id.orderBy3, "下周计划");
		assertEquals("添加成功", alert());
		assertEquals("下周计划", server.find("weeklies", "type", 3).get("content"));
	}

	@Test
	public void submitWithTheServerUnreachableSaysItFailed() throws Exception {
		start(1001);
		serverUnreachable();
		LogAddActivity add = open(LogAddActivity.class, new Intent());
		write(add, R.id.orderBy1, "整理档案");
		assertEquals("提交失败，请检查网络后重试", alert());
	}

	@Test
	public void agentWritesForAnotherPerson() throws Exception {
		start(1002);
		LogPersonsAddActivity add = open(LogPersonsAddActivity.class, new Intent());
		add.findViewById(R.id.orderBy2).performClick();
		// Position 1 of the spinner files the afternoon entry under 1002.
		select(add, 1);
		submit(add, "代填下午");
		assertEquals("添加成功", alert());
		assertEquals("1002", server.find("dailies", "pmContent", "代填下午").optString("portid"));

		// the unit weekly summary goes to the chosen responsible person
		add = open(LogPersonsAddActivity.class, new Intent());
		add.findViewById(R.id.orderBy4).performClick();
		// Position 2 files the unit summary under 1003.
		select(add, 2);
		submit(add, "单位总结");
		assertEquals("添加成功", alert());
		assertEquals("1003", server.find("weeklies", "type", 6).optString("portid"));
	}

	@Test
	public void weeklySummaryWithoutContactRightIsFiledForTheAgentsPerson() throws Exception {
		start(1001);
		LogPersonsAddActivity add = open(LogPersonsAddActivity.class, new Intent());
		write(add, R.id.orderBy4, "科室总结");
		assertEquals("添加成功", alert());
		// With no person chosen, the summary is stored under 1001.
		assertEquals("1001", server.find("weeklies", "type", 6).optString("portid"));
	}

	@Test
	public void missedDayIsBackFilledOnce() throws Exception {
		start(1001);
		LogReaddActivity readd = open(LogReaddActivity.class, new Intent());
		((EditText) readd.findViewById(R.id.log_info)).setText("补填内容");
		click(readd, R.id.logadd_submit);
		// A back-fill with no day chosen is refused by a toast, not an alert.
		assertEquals("请选择补充时间！", ShadowToast.getTextOfLatestToast());

		// month0 is zero-based, so 2 shows as month 03 in the field.
		pick(readd, 2024, 2, 4);
		assertEquals("2024-03-04", text(readd, R.id.tv_lk));
		click(readd, R.id.logadd_submit);
		assertEquals("添加成功", alert());
		assertEquals("补填内容", server.find("dailies", "add_day", "2024-03-04").get("amContent"));

		LogPersonsReaddActivity again = open(LogPersonsReaddActivity.class, new Intent());
		((EditText) again.findViewById(R.id.log_info)).setText("再补");
		pick(again, 2024, 2, 4);
		click(again, R.id.logadd_submit);
		// The same day is also refused from the persons' back-fill screen, so the
		// one-entry-per-day check covers both screens.
		assertEquals("该日日志已填报", alert());
	}
}
