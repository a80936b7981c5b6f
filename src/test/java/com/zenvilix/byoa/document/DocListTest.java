/*
 * Covers the document home screen's list tabs and search, for the staff user and for the clerk.
 * The first test seeds eleven extra pending documents so that paging shows: the pending tab first
 * shows ten rows and scrolling to the end loads the rest. It then checks the done tab, and that
 * search covers only the tab shown. The second test shows that opening a pending document as the
 * clerk marks it received on the server and moves it between the lists.
 */
package com.zenvilix.byoa.document;

import static com.zenvilix.byoa.document.DocHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.StaticParam;

import java.util.Arrays;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DocListTest {
	@Test
	public void listsPendingAndDoneTenMoreOnScrollAndSearchesTheTab() throws Exception {
		OfficeServer s = TestEnv.start();
		// i runs from 10 to 20, giving ids 910 to 920 and seconds 10 to 20 in pubTime. Each is a
		// copy of document 304 with a pending task for port 1001, so 通知20 is the newest and heads
		// the list.
		for (int i = 10; i < 21; i++) {
			s.table("documents").put(new JSONObject(s.find("documents", "docuID", "304").toString())
					.put("docuID", "9" + i).put("title", "通知" + i).put("pubTime", "2024-06-01 08:00:" + i));
			s.table("docTasks").put(new JSONObject().put("docuID", "9" + i).put("portid", 1001)
					.put("dbType", "3").put("state", "pending").put("swTime", ""));
		}
		loginAsStaff();
		DocActivity home = Robolectric.buildActivity(DocActivity.class).setup().get();
		assertNull("the received tab is the clerk's", shadowOf(home.getTabHost()).getSpecByTag("2"));

		DocTabWidget pending = TestEnv.tab(home, "0", DocTabWidget.class);
		final ListView list = (ListView) pending.findViewById(R.id.lv_notice);
		// The first page is only ten rows, although thirteen documents are pending.
		TestEnv.await(() -> titles(list).size() == 10);
		assertEquals("通知20", titles(list).get(0));
		list.setSelection(list.getCount() - 1);
		// Selecting the last row fetches the next page, and 13 rows means the 11 seeded plus the
		// two pending documents that were already there, which end the list at indexes 11 and 12.
		TestEnv.await(() -> titles(list).size() == 13);
		assertEquals(Arrays.asList("关于做好2024年防汛工作的通知", "关于下达2024年部门预算的通知 *"), titles(list).subList(11, 13));

		DocTabWidget done = TestEnv.tab(home, "1", DocTabWidget.class);
		final ListView doneList = (ListView) done.findViewById(R.id.lv_notice);
		TestEnv.await(() -> !titles(doneList).isEmpty());
		assertEquals(Arrays.asList("关于开展安全生产大检查的通知"), titles(doneList));

		// search in the tab shown
		home.findViewById(R.id.tv_search).performClick();
		Intent searchIntent = started();
		// The search screen is told the current tab, "1", the done tab; this is why the pending
		// budget document is not found below.
		assertEquals("1", searchIntent.getStringExtra("currentTabTag"));
		final DocListSearch search = start(searchIntent);
		final ListView found = (ListView) search.findViewById(R.id.searchpersonnel_list);
		((EditText) search.findViewById(R.id.searchpersonnel_searchedit)).setText("安全");
		search.findViewById(R.id.listview_search_ib).performClick();
		TestEnv.await(() -> found.getAdapter() != null);
		assertEquals(Arrays.asList("关于开展安全生产大检查的通知"), titles(found));
		click(found, 0);
		Intent open = started();
		assertEquals(DocView.class.getName(), open.getComponent().getClassName());
		// Clicking a hit sets PUSH_DOC_ID as a list click does and passes dbType on the intent
		// that opens DocView.
		assertEquals("304", StaticParam.PUSH_DOC_ID);
		assertEquals("4", open.getStringExtra("dbType"));

		((EditText) search.findViewById(R.id.searchpersonnel_searchedit)).setText("预算");
		search.findViewById(R.id.listview_search_ib).performClick();
		// A search with no hits leaves an empty adapter; the list is then hidden and no dialog
		// stays up.
		TestEnv.await(() -> found.getAdapter().getCount() == 0);
		assertEquals(View.GONE, found.getVisibility());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theClerkReceivesAPendingDocumentByOpeningIt() throws Exception {
		OfficeServer s = TestEnv.start();
		loginAsClerk();
		DocActivity home = Robolectric.buildActivity(DocActivity.class).setup().get();
		DocTabWidget pending = TestEnv.tab(home, "0", DocTabWidget.class);
		final ListView list = (ListView) pending.findViewById(R.id.lv_notice);
		TestEnv.await(() -> !titles(list).isEmpty());
		assertEquals(Arrays.asList("关于下达2024年部门预算的通知 *"), titles(list));

		click(list, 0);
		DocView view = open(started());
		// Opening the document is enough to mark the clerk's task received on the server; no other
		// action is taken.
		assertEquals("received", task(s, 1007, "302").getString("state"));
		DocViewTab body = TestEnv.tab(view, "1", DocViewTab.class);
		assertEquals("关于下达2024年部门预算的通知", text(body, R.id.doc_title));
		assertTrue(text(body, R.id.doc_collapse_tv).contains("现将2024年部门预算批复下达。"));
		assertEquals(View.VISIBLE, body.findViewById(R.id.rl_ryxz).getVisibility());
		assertNull("no attachments, no attachment tab", shadowOf(view.getTabHost()).getSpecByTag("2"));

		final ListView again = (ListView) TestEnv.tab(home, "0", DocTabWidget.class).findViewById(R.id.lv_notice);
		// A fresh instance of the pending tab reloads from the server and finds nothing, since the
		// task is no longer pending.
		TestEnv.await(() -> again.getAdapter().getCount() == 0);
		final ListView received = (ListView) TestEnv.tab(home, "2", DocTabWidget.class).findViewById(R.id.lv_notice);
		// The received tab now holds two documents: the one just opened, first, and one that was
		// received already.
		TestEnv.await(() -> titles(received).size() == 2);
		assertEquals("关于下达2024年部门预算的通知 *", titles(received).get(0));
	}
}
