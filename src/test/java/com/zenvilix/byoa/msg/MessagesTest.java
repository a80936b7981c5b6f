/*
 * Robolectric tests cover internal messaging: the recent-conversations tab, starting a chat from
 * the address book, a chat's history and sending, and the refusal of an empty message.
 * AddressBookTest.login supplies a server with port 1001 logged in. ChatActivity and
 * MsgRecentActivity each run a polling thread. The chat is kept in a field, and the recent tab is
 * closed in a finally block, so every polling thread is finished and interrupted even when an
 * assertion fails.
 */
package com.zenvilix.byoa.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.person.AddressBookTest;
import com.zenvilix.byoa.person.PersonInDeptAct;
import com.zenvilix.byoa.person.PersonnelManagementAct;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private OfficeServer server;
	/**
	 * Set by openChat and left null by tests that open no chat, which stopPolling checks.
	 */
	private ChatActivity chat;

	@Before
	public void setUp() throws Exception {
		server = AddressBookTest.login();
	}

	@After
	public void stopPolling() {
		// the poll threads stop at their next turn; wake them now so none calls the next test's server
		if (chat != null) {
			// Both steps are needed: finishing alone would leave the thread waiting until its next
			// turn.
			chat.finish();
			chat.chatThread.interrupt();
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private ChatActivity openChat(String pID, String name) {
		// The pID and name extras match those that the recent list and the person list put in
		// their intents, as the other tests assert.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("pID", pID).putExtra("name", name);
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		return chat;
	}

	@Test
	public void recentConversationsShowTheUnreadMarkAndOpenTheChat() {
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
		MsgRecentActivity recent = TestEnv.tab(msg, "0", MsgRecentActivity.class);
		try {
			ListView lv = (ListView) recent.findViewById(R.id.lv_recent);
			ListAdapter rows = lv.getAdapter();
			// Two conversations exist for this user; the rows load asynchronously.
			TestEnv.await(() -> rows.getCount() == 2);
			View sent = rows.getView(0, null, lv);
			assertEquals("李华", text(sent, R.id.tv_nick_r));
			assertEquals("好的，马上发", text(sent, R.id.tv_chat_content_r));
			// Row 0 carries no unread mark, while row 1's mark image has a drawable.
			assertNull(((ImageView) sent.findViewById(R.id.iv_tip_mes_r)).getDrawable());
			View unread = rows.getView(1, null, lv);
			assertEquals("王芳", text(unread, R.id.tv_nick_r));
			assertNotNull(((ImageView) unread.findViewById(R.id.iv_tip_mes_r)).getDrawable());

			// Tapping row 1 opens the chat with that conversation's partner, port 1003.
			shadowOf(lv).performItemClick(1);
			Intent intent = shadowOf(recent).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("1003", intent.getStringExtra("pID"));
			assertEquals("王芳", intent.getStringExtra("name"));
		} finally {
			// The finally block stops the tab's poll thread whether or not the assertions above
			// passed.
			recent.finish();
			recent.pollThread.interrupt();
		}
	}

	@Test
	public void startAConversationFromTheAddressBook() {
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
		PersonnelManagementAct book = TestEnv.tab(msg, "1", PersonnelManagementAct.class);
		// Hosted inside the message screen, the address book hides its top bar.
		assertEquals(View.GONE, book.findViewById(R.id.topLayout).getVisibility());
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.personnelmanagement_expandableListView);
		// The button of child 1 in group 0 opens that department's person list, and
		// preActivityName tells the list which screen called it.
		list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.child_btn).performClick();
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals("MsgActivity", intent.getStringExtra("preActivityName"));
		PersonInDeptAct dept = Robolectric.buildActivity(PersonInDeptAct.class, intent).setup().get();
		ListView lv = (ListView) dept.findViewById(R.id.lv_person);
		// Tapping the first person opens a chat with port 1003.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.rl_item).performClick();
		Intent chat = shadowOf(dept).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1003", chat.getStringExtra("pID"));
		assertEquals("王芳", chat.getStringExtra("name"));
	}

	@Test
	public void chatShowsTheHistoryAndSends() throws Exception {
		openChat("1003", "王芳");
		assertEquals("与 王芳 的对话", text(chat.findViewById(android.R.id.content), R.id.chat_top_name));
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		ListAdapter rows = lv.getAdapter();
		// The history with 1003 holds one incoming message, and opening the chat marks it as read
		// on the server.
		TestEnv.await(() -> rows.getCount() == 1);
		assertEquals("明天上午九点开会", text(rows.getView(0, null, lv), R.id.message_chat_left));
		// read now
		assertTrue(server.find("messages", "id", 3).getBoolean("read"));

		((EditText) chat.findViewById(R.id.et_input)).setText("收到");
		chat.findViewById(R.id.ib_send).performClick();
		TestEnv.await(() -> rows.getCount() == 2);
		assertEquals("收到", text(rows.getView(1, null, lv), R.id.message_chat_right));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
		// The sent text becomes server message 4, from 1001 to 1003 and unread.
		JSONObject sent = server.find("messages", "id", 4);
		assertEquals(1001, sent.getInt("from"));
		assertEquals(1003, sent.getInt("to"));
		assertFalse(sent.getBoolean("read"));
	}

	@Test
	public void emptyMessageIsRefused() {
		openChat("1002", "李华");
		ListAdapter rows = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
		// The history must finish loading before the dialog record is reset, or an earlier dialog
		// could satisfy the wait below.
		TestEnv.await(() -> rows.getCount() == 2);
		ShadowAlertDialog.reset();
		chat.findViewById(R.id.ib_send).performClick();
		// the progress dialog first, then the app's own alert
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内部短信发送失败，请确保网络、服务正常！", shadowOf(alert).getMessage().toString());
		// Nothing is stored on the server, which still has 3 messages, and no row is added to the
		// chat.
		assertEquals(3, server.table("messages").length());
		assertEquals(2, rows.getCount());
	}
}
