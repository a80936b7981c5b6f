/*
 * Tests the send-on flow. From a document's body tab the user opens a person picker, the chosen
 * ids come back as an activity result, and saving posts an opinion and the recipients to the
 * server, whose task rows are then checked. pick drives whichever picker DocViewTab starts,
 * clicking tree groups and a person row, then hands the picker's result intent back to the body
 * tab by hand. Two further tests check the picker's select-all and cancel-all buttons and how
 * sections nest inside a department.
 */
package com.zenvilix.byoa.document;

import static com.zenvilix.byoa.document.DocHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;

import java.util.Arrays;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocSendOnTest {
	/** Picks people in the picker that DocViewTab starts and hands the choice back to it. */
	static void pick(DocViewTab body, int[] groups, int row) throws Exception {
		body.findViewById(R.id.doc_bt_ryxz).performClick();
		Intent pickIntent = started();
		Activity picker = start(pickIntent);
		// The two picker activities use different ids for their person list, so the id is chosen
		// by the picker's class.
		ListView people = (ListView) picker.findViewById(picker instanceof PersonListActivity ? R.id.lvListView1 : R.id.lvListView);
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.expandablelist);
		// Groups are clicked in order, and the person row only after the first group, so later
		// groups just change which section is shown. With {1, 0, 1} and row 1, section 1 opens,
		// its second person is checked, section 0 is viewed, then section 1 again.
		for (int i = 0; i < groups.length; i++) {
			tree.performItemClick(null, groups[i], groups[i]);
			if (i == 0) {
				click(people, row);
			}
		}
		// With no groups the person row is clicked in the list as it first appears.
		if (groups.length == 0) {
			click(people, row);
		}
		picker.findViewById(R.id.btnsubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass results between these activities on its own, so the picker's
		// result is delivered to the body tab under the intent that started it.
		shadowOf(body).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void approvesAndSendsOnToPeoplePickedBySection() throws Exception {
		OfficeServer s = TestEnv.start();
		// Adds a copy of person 1002 as 1008 with a new name and orderid 3, so that the section
		// holds a second person for the picker to check.
		s.table("persons").put(new JSONObject(s.find("persons", "pID", 1002).toString()).put("pID", 1008)
				.put("userName", "孙丽").put("orderid", 3));
		loginAsStaff();
		DocActivity home = Robolectric.buildActivity(DocActivity.class).setup().get();
		final ListView list = (ListView) TestEnv.tab(home, "0", DocTabWidget.class).findViewById(R.id.lv_notice);
		TestEnv.await(() -> titles(list).size() == 2);
		// Row 1 is the second pending document, which the task checks below show to be 302.
		click(list, 1);
		Intent openIntent = started();
		DocView view = open(openIntent);
		DocViewTab body = TestEnv.tab(view, "1", DocViewTab.class);

		// 信息科: check 孙丽, look at 综合科, come back: she stays checked
		pick(body, new int[] { 1, 0, 1 }, 1);
		assertEquals("孙丽", text(body, R.id.doc_tv_name));
		body.findViewById(R.id.doc_radio2).performClick();
		((EditText) body.findViewById(R.id.doc_et_input)).setText("请信息科办理。");
		body.findViewById(R.id.doc_save).performClick();
		// The body tab finishes only once the server accepts the send, so finishing is the sign of
		// success.
		TestEnv.await(body::isFinishing);
		assertEquals("阅办意见发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("done", task(s, 1001, "302").getString("state"));
		// The recipient gets a new pending task with dbType 2, while the sender's own task turns
		// done.
		assertEquals("2", task(s, 1008, "302").getString("dbType"));
		assertEquals("pending", task(s, 1008, "302").getString("state"));

		final ListView again = (ListView) TestEnv.tab(home, "0", DocTabWidget.class).findViewById(R.id.lv_notice);
		TestEnv.await(() -> titles(again).size() == 1);
		assertEquals(Arrays.asList("关于做好2024年防汛工作的通知"), titles(again));
		// Reopens the same document with the original intent and reads its record tab, which lists
		// the opinion and the person it was forwarded to.
		DocActionTab record = TestEnv.tab(open(openIntent), "0", DocActionTab.class);
		assertTrue(text(record, R.id.doc_action).contains("：请信息科办理。 转：孙丽"));

		// sent already: the server refuses and the screen stays
		DocViewTab late = TestEnv.tab(view, "1", DocViewTab.class);
		late.findViewById(R.id.doc_save).performClick();
		// The wait checks that a dialog exists before reading its message, since none may be shown
		// yet.
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发送失败，请确保网络、服务正常！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(late.isFinishing());
	}

	@Test
	public void theClerkSendsOnAReceivedDocumentToPeopleOfTheTown() throws Exception {
		OfficeServer s = TestEnv.start();
		loginAsClerk();
		DocActivity home = Robolectric.buildActivity(DocActivity.class).setup().get();
		final ListView list = (ListView) TestEnv.tab(home, "2", DocTabWidget.class).findViewById(R.id.lv_notice);
		TestEnv.await(() -> titles(list).size() == 1);
		click(list, 0);
		DocViewTab body = TestEnv.tab(open(started()), "1", DocViewTab.class);
		// An empty group array picks the first person straight from the list.
		pick(body, new int[0], 0);
		assertEquals("陈静", text(body, R.id.doc_tv_name));
		body.findViewById(R.id.doc_save).performClick();
		TestEnv.await(body::isFinishing);
		// Sending on from the received tab gives the recipient dbType 3, unlike the 2 given by
		// sending from a pending document above.
		assertEquals("3", task(s, 1005, "303").getString("dbType"));
		assertEquals("done", task(s, 1007, "303").getString("state"));
	}

	@Test
	public void selectAllTwiceThenCancelAllHandsBackNoOne() throws Exception {
		TestEnv.start();
		loginAsStaff();
		Activity picker = start(new Intent(app(), PersonListActivity.class).putExtra("deptID", "30").putExtra("name", "财政局"));
		picker.findViewById(R.id.btnSelectAll).performClick();
		picker.findViewById(R.id.btnSelectAll).performClick();
		// Selecting all twice and then cancelling all leaves nothing checked, and the result
		// intent then has no UIDS extra at all rather than an empty one.
		picker.findViewById(R.id.btnCancleAll).performClick();
		picker.findViewById(R.id.btnsubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertNull(shadowOf(picker).getResultIntent().getStringExtra("UIDS"));
	}

	@Test
	public void sectionsOfADepartmentHoldTheirOwnSubSections() throws Exception {
		OfficeServer s = TestEnv.start();
		// Three sections are added: 3001 under department 30, 200101 under 2001, and 300101 under
		// section 3001. Only the first and third belong to department 30's tree, so the picker
		// shows one group holding one child.
		s.table("bmks").put(new JSONObject().put("ksid", "3").put("ksbm", "3001").put("ksname", "预算科").put("parent_depid", "30").put("px", 1));
		s.table("bmks").put(new JSONObject().put("ksid", "4").put("ksbm", "200101").put("ksname", "文秘组").put("parent_depid", "2001").put("px", 1));
		s.table("bmks").put(new JSONObject().put("ksid", "5").put("ksbm", "300101").put("ksname", "收入组").put("parent_depid", "3001").put("px", 1));
		loginAsStaff();
		Activity picker = start(new Intent(app(), PersonListActivity.class).putExtra("deptID", "30").putExtra("name", "财政局"));
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.expandablelist);
		assertEquals("预算科", tree.getExpandableListAdapter().getGroup(0));
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("收入组", tree.getExpandableListAdapter().getChild(0, 0));
	}
}
