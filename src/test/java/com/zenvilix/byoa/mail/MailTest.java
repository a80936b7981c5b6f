/*
 * Robolectric tests cover the mail screens against TestEnv's server, logged in as port 1001.
 * titles reads the MailEntity titles out of a list's adapter. loadedTab finds a tab's
 * MailTabWidget by tag and waits until its mail list has loaded. open clicks a list's first row
 * and builds the activity from the intent it started. In these tests tab "0" holds mail not yet
 * read and tab "1" read mail: after a mail is read it leaves the first tab and tops the second,
 * and tab "2" of a mail view holds its attachments.
 */
package com.zenvilix.byoa.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.StaticParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import officeserver.OfficeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
	OfficeServer server;
	Application app = RuntimeEnvironment.getApplication();
	MailActivity home;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		// as after login
		StaticParam.PORT_ID = "1001@@单位工作人员";
		home = Robolectric.buildActivity(MailActivity.class).setup().get();
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Items with no entity are skipped, so only mail rows are counted.
			if (o != null) {
				titles.add(((MailEntity) o).getTitle());
			}
		}
		return titles;
	}

	ListView loadedTab(String tag) {
		MailTabWidget tab = TestEnv.tab(home, tag, MailTabWidget.class);
		ListView list = (ListView) tab.findViewById(R.id.lv_notice);
		// The wait is on the widget's own list, because loading runs asynchronously after the tab
		// is created.
		TestEnv.await(() -> !tab.mailEntityList.isEmpty());
		return list;
	}

	/** Opens the first row of a list and starts the screen it asks for. */
	<T extends android.app.Activity> T open(ListView list, Class<T> type) {
		// getChildAt(0) needs the list to have laid out its rows already.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The intent is read from the application, since the tab activity, not the test, starts
		// the next screen.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void tabsListTheUsersMailTenMoreOnScroll() {
		ListView unread = loadedTab("0");
		List<String> first = titles(unread);
		// The first page holds 10 mails, and a footer stays while more remain on the server.
		assertEquals(10, first.size());
		assertEquals("关于防汛值班安排的通知", first.get(0));
		assertEquals(1, unread.getFooterViewsCount());

		// Selecting position 10 brings the footer into view, which loads the next page; two more
		// mails arrive (12 in total) and the footer is removed because none remain.
		unread.setSelection(10);
		TestEnv.await(() -> titles(unread).size() == 12);
		assertEquals("公文格式规范", titles(unread).get(11));
		assertEquals(0, unread.getFooterViewsCount());

		// another person's mail is not listed
		assertEquals("[四月考勤汇总, 月度例会纪要]", titles(loadedTab("1")).toString());
	}

	@Test
	public void searchByKeywordInTheCurrentTab() {
		home.findViewById(R.id.listview_searchedit).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The search screen is told which tab it was opened from, here the first.
		assertEquals("0", intent.getStringExtra("currentTabTag"));
		MailListSearch search = Robolectric.buildActivity(MailListSearch.class, intent).setup().get();
		TextView key = (TextView) search.findViewById(R.id.searchpersonnel_searchedit);
		ListView list = (ListView) search.findViewById(R.id.searchpersonnel_list);
		View go = search.findViewById(R.id.listview_search_ib);

		key.setText("防汛");
		go.performClick();
		// The adapter is set only once results arrive, so its presence marks the end of the
		// search.
		TestEnv.await(() -> list.getAdapter() != null);
		assertEquals("[关于防汛值班安排的通知]", titles(list).toString());
		// a mail opened from the results shows its attachments
		list.performItemClick(null, 0, 0);
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("hasAttach", false));

		key.setText("月度例会");
		go.performClick();
		// A search with no hits empties the list and hides it.
		TestEnv.await(() -> titles(list).isEmpty());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void readingAnUnreadMailSendsTheReceiptThenItIsRead() throws Exception {
		MailView view = open(loadedTab("0"), MailView.class);
		// the progress dialog closes with no failure dialog after it
		TestEnv.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, server.find("mails", "mailID", 1).getInt("status"));

		MailViewTab body = TestEnv.tab(view, "1", MailViewTab.class);
		assertEquals("关于防汛值班安排的通知", ((TextView) body.findViewById(R.id.mail_title)).getText().toString());
		assertTrue(((TextView) body.findViewById(R.id.mail_sender_time)).getText().toString().startsWith("发件人：王芳"));
		assertEquals("关于防汛值班安排的通知，请按要求办理。", ((TextView) body.findViewById(R.id.mail_myview_body)).getText().toString().trim());

		// After reading, the mail heads the read tab and is gone from the unread one.
		assertEquals("关于防汛值班安排的通知", titles(loadedTab("1")).get(0));
		assertFalse(titles(loadedTab("0")).contains("关于防汛值班安排的通知"));
	}

	@Test
	public void aReadMailSendsNoReceiptAndHasNoAttachmentTab() {
		MailView view = open(loadedTab("1"), MailView.class);
		// A read mail shows no dialog while opening, and its view builds no attachment tab.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(view.getTabHost()).getSpecByTag("2"));
	}

	@Test
	public void anAttachmentDownloadsAndOpens() throws Exception {
		MailView view = open(loadedTab("0"), MailView.class);
		TabHost tabs = view.getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("2"));
		MailAttachmentTab attachments = TestEnv.tab(view, "2", MailAttachmentTab.class);
		ListView list = (ListView) attachments.findViewById(R.id.lv_attachment);
		// Both attachments of the mail must be listed before a row is taken.
		TestEnv.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("upload/mail/duty.txt", ((TextView) row.findViewById(R.id.tv_attach_name)).getText().toString());

		row.findViewById(R.id.tv_attach_title).performClick();
		// Tapping the title asks for confirmation first; only the positive button starts the
		// download.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The one-element array lets the lambda keep the intent it found, because
		// getNextStartedActivity removes each intent it returns.
		Intent[] opened = new Intent[1];
		TestEnv.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("text/plain", opened[0].getType());
		// The downloaded file's path comes from the intent's data URI; its name and UTF-8 content
		// are checked.
		File file = new File(opened[0].getData().getPath());
		assertEquals("duty.txt", file.getName());
		assertEquals("5月防汛值班：张明、李华\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
