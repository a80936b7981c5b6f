/*
 * Robolectric tests drive the gesture-lock flow against the local OfficeServer that TestEnv
 * starts. The flows covered are setting a pattern from the settings list, switching the lock off,
 * the pattern check on return from the background, and the case where no pattern exists anywhere.
 * draw turns a string of digits into a touch stroke on the pattern pad. foreground fakes the
 * process importance that ActivityManager reports, and clickItem taps list rows. Each test builds
 * its screens in order, then uses TestEnv.await to wait for the asynchronous server write or
 * started activity before asserting.
 */
package com.zenvilix.byoa.gusture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.AboutActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.SetupGustureActivity;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.StaticParam;

import java.util.Collections;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	private OfficeServer server;
	private Application app;
	private JSONObject account;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		// Tests put values into this row before the screens run and read it afterwards, so the
		// waits at the end only finish if this object sees the app's writes.
		account = server.find("accounts", "portid", 1001);
	}

	/** A stroke through the pad's points, as a finger draws it. */
	static void draw(View pad, String pattern) {
		// One timestamp serves every event of the stroke, as both down time and event time.
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int k = 0; k < pattern.length(); k++) {
			// Each character is a digit 0-8, read as a cell index of a 3x3 grid in row-major
			// order.
			int i = pattern.charAt(k) - '0';
			// For example, digit 5 gives column 5%3=2 and row 5/3=1, so x=2.5*width/3 and
			// y=1.5*height/3, the centre of the middle-right cell; "0125" runs along the top row
			// and then down one cell.
			x = (i % 3 + .5f) * pad.getWidth() / 3;
			y = (i / 3 + .5f) * pad.getHeight() / 3;
			// The first point presses the finger down and each later point moves it, as one
			// continuous stroke.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts at the last cell's centre, which ends the stroke.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String tip(SetPasswordActivity a) {
		return ((TextView) a.findViewById(R.id.tips)).getText().toString();
	}

	/** The app's process shown to the user or not. */
	void foreground(boolean shown) {
		// A single process entry under the app's package name is enough for the foreground check
		// to find it.
		RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = shown ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
	}

	static void clickItem(ListView list, int position) {
		// The row view is built fresh from the adapter, with null as convertView, and the position
		// doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void setPatternTwiceSavesItOnTheServer() throws Exception {
		SetupGustureActivity settings = Robolectric.buildActivity(SetupGustureActivity.class).setup().get();
		// Running the main looper's queued work first lets the list finish filling before the rows
		// are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		clickItem(settings.getListView(), 0); // switch on
		clickItem(settings.getListView(), 1); // set pattern
		// The second row's click must have started the pattern screen; its intent is reused to
		// build that screen.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), intent.getComponent().getClassName());

		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
		View pad = set.findViewById(R.id.mLocusPassWordView);
		View save = set.findViewById(R.id.tvSave);
		draw(pad, "0125");
		save.performClick(); // 继续
		// A second stroke that differs from the first must show the mismatch tip and keep the save
		// button disabled until a matching stroke is drawn.
		draw(pad, "0126");
		assertEquals("两次输入的解锁手势密码图案不一致", tip(set));
		assertFalse(save.isEnabled());
		draw(pad, "0125");
		assertTrue(save.isEnabled());
		save.performClick(); // 保存
		assertTrue(set.isFinishing());

		settings.finish(); // back, as above the settings tab
		// The wait ends once the app's static copy holds the pattern; the server row is checked
		// only after that.
		TestEnv.await(() -> "0125".equals(StaticParam.GUSTURE_PASSWORD));
		assertEquals("0125", account.getString("gusture"));
	}

	@Test
	public void switchingOffClearsThePatternHereAndOnTheServer() throws Exception {
		// The pattern is set in three places first, on the server row, in the pad's stored
		// password and in the on switch preference, so switching off has something to clear in
		// each.
		account.put("gusture", "0125");
		new LocusPassWordView(app).resetPassWord("0125");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_preference_gusture", true).commit();
		SetupGustureActivity settings = Robolectric.buildActivity(SetupGustureActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		clickItem(settings.getListView(), 0); // switch off
		settings.finish();
		// Clearing on the server happens asynchronously after the settings screen closes, hence
		// the wait before the local check.
		TestEnv.await(() -> "".equals(account.optString("gusture")));
		assertEquals("", new LocusPassWordView(app).getPassword());
	}

	@Test
	public void backFromBackgroundAsksForTheServersPattern() throws Exception {
		account.put("gusture", "0125");
		foreground(true);
		CommFunc.setAppForground(app, true);
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		assertNull(shadowOf(about.get()).peekNextStartedActivity());

		// Hiding the process, stopping the screen, then showing and restarting it reproduces a
		// return from the background, which triggers the check.
		foreground(false);
		about.pause().stop();
		foreground(true);
		about.restart().resume();
		TestEnv.await(() -> shadowOf(about.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(about.get()).getNextStartedActivity();
		// The default of true means a missing extra fails the assertion; false puts the screen in
		// check mode rather than set mode.
		assertFalse(intent.getBooleanExtra("setGusture", true));

		SetPasswordActivity check = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
		View pad = check.findViewById(R.id.mLocusPassWordView);
		// A wrong pattern leaves the screen open with the error tip; only the server's pattern,
		// 0125, finishes it.
		draw(pad, "0124");
		assertEquals("错误的手势密码图案,请重新绘制", tip(check));
		assertFalse(check.isFinishing());
		draw(pad, "0125");
		assertTrue(check.isFinishing());
	}

	@Test
	public void noPatternAnywhereNothingAsks() {
		// AsyncTasks run inline on the calling thread, so idling the looper finishes all their
		// work before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		foreground(true);
		// The app flag starts off, as after a stay in the background, yet with no pattern on the
		// server or on the device no screen or dialog appears, and the flag ends up set again.
		CommFunc.setAppForground(app, false);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(about).peekNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(CommFunc.getAppForground(app));
	}
}
