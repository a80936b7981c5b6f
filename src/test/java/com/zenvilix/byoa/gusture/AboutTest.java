/*
 * Tests the About screen against the office server. It shows the version string, checks for
 * updates and offers a newer build, and its exit button finishes every activity the app holds and
 * clears the foreground flag. checkUpdate clicks the update button and waits until a new alert
 * that is not the progress dialog appears. setUp starts the server and marks the app as in the
 * foreground before each test.
 */
package com.zenvilix.byoa.gusture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenvilix.byoa.AboutActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.CommFunc;

import officeserver.OfficeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private OfficeServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		CommFunc.setAppForground(app, true);
	}

	/** The dialog that the update check shows once its progress dialog is gone. */
	static AlertDialog checkUpdate(AboutActivity about) {
		// The dialog shown before the click is kept so that the wait can tell a new dialog from an
		// old one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		about.findViewById(R.id.about_update).performClick();
		// ProgressDialog is itself an AlertDialog, so it is passed over until the result dialog
		// replaces it.
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsVersionAndOffersANewerBuild() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("For Android V1.0 build1 update 20190329",
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals("您所使用的已是最新版本。", shadowOf(checkUpdate(about)).getMessage().toString());

		// Raising the server's versionCode to 2, above the app's build1, makes the next check
		// offer an update.
		server.data.getJSONObject("version").put("versionCode", 2);
		AlertDialog offer = checkUpdate(about);
		assertEquals("发现软件已发布更新，build2，是否下载？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that the click's work runs before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download link is built from the server's own address.
		assertEquals("http://" + server.address() + "/update/byoa.apk", view.getDataString());
	}

	@Test
	public void exitClosesEveryHeldActivity() {
		// Two activities are built so that exit has to close one that is not the screen whose
		// button is clicked.
		AboutActivity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		assertTrue(about.isFinishing());
		// Exit also clears the foreground flag that setUp set.
		assertFalse(CommFunc.getAppForground(app));
	}
}
