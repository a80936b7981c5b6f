/*
 * Exercises a document's favourite toggle and its file downloads against the seeded office server.
 * The staff user opens document 301 in DocView and works the body tab's buttons, and the test
 * checks toasts, icons, server rows and the ACTION_VIEW intents the app starts for downloaded
 * files. Background calls are awaited by pumping the main looper through TestEnv.await, and each
 * step waits for a visible result before the next click.
 */
package com.zenvilix.byoa.document;

import static com.zenvilix.byoa.document.DocHelp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.favorite.FavoriteActivity;
import com.zenvilix.common.StaticParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocFileTest {
	/** DocView of 301 as a list opens it. */
	static DocView open301() throws Exception {
		// PUSH_DOC_ID is set by hand before DocView starts, as the list clicks in these tests are
		// seen to set it.
		StaticParam.PUSH_DOC_ID = "301";
		return open(new Intent(app(), DocView.class).putExtra("docuID", "301").putExtra("dbType", "3").putExtra("hasAttach", true));
	}

	static int favoriteIcon(Activity body) {
		// Reads back the drawable resource the button's image was created from, so the favourite
		// and non-favourite icons can be told apart.
		return shadowOf(((ImageButton) body.findViewById(R.id.ib_favorite)).getDrawable()).getCreatedFromResId();
	}

	static void confirm() {
		// Accepts the latest dialog, which here is the prompt shown before a download begins.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The file that the app opened, and its type. */
	static String opened(String type) throws Exception {
		// Only peeks at the next started activity, so the wait does not consume it; started takes
		// it on the following line.
		TestEnv.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		// The file is read from the intent's URI path and decoded as UTF-8, so callers can compare
		// its text directly.
		return new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void favouritesAreSetFromTheDocumentAndListed() throws Exception {
		OfficeServer s = TestEnv.start();
		loginAsStaff();
		final DocViewTab body = TestEnv.tab(open301(), "1", DocViewTab.class);
		// Before the first click the document is not a favourite, so the cancel drawable is the
		// one shown.
		assertEquals(R.drawable.doc_favorite_cancel, favoriteIcon(body));
		body.findViewById(R.id.ib_favorite).performClick();
		TestEnv.await(() -> "公文收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.doc_favorite_ok, favoriteIcon(body));

		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		final ListView list = (ListView) favorites.findViewById(R.id.lv_notice);
		// The list fills asynchronously, so the wait is for two rows: the new favourite, 301, and
		// one already seeded on the server, 304.
		TestEnv.await(() -> titles(list).size() == 2);
		assertEquals(Arrays.asList("关于开展安全生产大检查的通知", "关于做好2024年防汛工作的通知"), titles(list));
		click(list, 0);
		assertEquals(DocView.class.getName(), started().getComponent().getClassName());
		assertEquals("304", StaticParam.PUSH_DOC_ID);

		body.findViewById(R.id.ib_favorite).performClick();
		TestEnv.await(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling removes only this document's favourite, which leaves the seeded row on the
		// server.
		assertEquals(1, s.rows("docFavorites").size());
	}

	@Test
	public void downloadsAndOpensTheOriginalAndAnAttachment() throws Exception {
		OfficeServer s = TestEnv.start();
		loginAsStaff();
		DocView view = open301();
		DocViewTab body = TestEnv.tab(view, "1", DocViewTab.class);
		body.findViewById(R.id.ib_viewDoc).performClick();
		confirm();
		assertTrue(opened("application/msword").startsWith("关于做好2024年防汛工作的通知\n县政办〔2024〕12号"));

		DocAttachmentTab attachments = TestEnv.tab(view, "2", DocAttachmentTab.class);
		ListView list = (ListView) attachments.findViewById(R.id.lv_attachment);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_attach_title).performClick();
		confirm();
		assertEquals("日期,值班人\n5月6日,张明\n", opened("text/comma-separated-values"));

		// no such original: the failure is told, and the notification still opens the document
		s.find("documents", "docuID", "301").put("docFileType", "2");
		body.findViewById(R.id.ib_viewDoc).performClick();
		confirm();
		// The failure appears as a dialog message rather than a toast, so the wait polls the
		// latest dialog.
		TestEnv.await(() -> "请检查网络连接，公文下载失败。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Starts the saved intent behind the first active notification, as tapping it would, and
		// that intent reopens the same document.
		Activity again = start(shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());
		assertEquals("关于做好2024年防汛工作的通知", text(again, R.id.doc_title));
	}
}
