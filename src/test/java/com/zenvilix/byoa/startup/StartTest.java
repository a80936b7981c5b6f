/*
 * Robolectric tests that run the app's start against the office server that setUp gets from
 * TestEnv.start(): the splash screen syncs with the server and then hands on to another screen,
 * whose intent is used to build the main screen, and the main screen's tab screens are built from
 * the tabs' own intents. The static helpers start, tabs, tab, main and overlayPrompt are shared by
 * the tests here and by other test classes. The order matters: server data is changed before any
 * screen is built, and start(...) must run before the main screen exists, because the main
 * screen's intent comes from it.
 */
package com.zenvilix.byoa.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvilix.byoa.ADActivity;
import com.zenvilix.byoa.ADInfoActivity;
import com.zenvilix.byoa.BackgroundService;
import com.zenvilix.byoa.NewMainActivity;
import com.zenvilix.byoa.OAMainActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.StartupActivity;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.document.DocActivity;
import com.zenvilix.byoa.favorite.FavoriteActivity;
import com.zenvilix.byoa.gusture.LocusPassWordView;
import com.zenvilix.byoa.gusture.SetPasswordActivity;
import com.zenvilix.byoa.file.FileMainActivity;
import com.zenvilix.byoa.newlog.HomeActivity;
import com.zenvilix.byoa.notice.NoticeActivity;
import com.zenvilix.byoa.person.PersonnelManagementAct;
import com.zenvilix.byoa.view.XfcDialog;
import com.zenvilix.byoa.web.WebMainActivity;
import com.zenvilix.common.StaticParam;


import java.util.concurrent.atomic.AtomicBoolean;

import officeserver.OfficeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private OfficeServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test; tests change its data, for example server.find(...) or
		// server.data, before building the splash, so that the sync sees the change.
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		// Empties both ad URLs in StaticParam, which are static fields of the app, before each
		// test.
		StaticParam.AD_IMG_URL = StaticParam.AD_WEB_URL = "";
	}

	/** Runs the start until the splash hands on; the screen it opens. */
	static Intent start(StartupActivity s) {
		// The splash finishes itself once it has started its next screen, so after this wait the
		// queued intent is that screen's.
		TestEnv.await(() -> s.isFinishing());
		// Robolectric takes this intent off the queue, so a second call returns the next one
		// started, or null.
		return shadowOf(s).getNextStartedActivity();
	}

	/** The labels of the main screen's tabs. */
	static String tabs(NewMainActivity home) {
		StringBuilder s = new StringBuilder();
		for (String tag : new String[] { "first", "second", "third", "fourth" }) {
			// Robolectric's TabHost keeps each tab's indicator view on itself, so it is read from
			// the tab spec for each of the four tags.
			View tab = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
			// A space goes in only once the builder has text, so the result is the labels with no
			// leading space, for example "首页 必备软件 选项设置 我的收藏".
			s.append(s.length() > 0 ? " " : "").append(((TextView) tab.findViewById(R.id.tv_name)).getText());
		}
		return s.toString();
	}

	/**
	 * A tab's screen, started from the tab's own intent with the main screen as parent, as the tab
	 * host does on a device. (TestEnv.tab selects the tab first, which Robolectric's TabHost answers
	 * by calling the main screen's tab listener over and over: on a device selecting an unknown tag
	 * does nothing.)
	 */
	static <T extends Activity> T tab(NewMainActivity home, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// The parent has to be set before setup, so that the tab screen already sees the main
		// screen while it is being created.
		shadowOf(c.get()).setParent(home);
		return c.setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startLogsInSyncsOnceADayAndOpensTheMainScreen() {
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// On the first launch the wait text shows; the second launch at 248 expects it empty.
		assertEquals("第一次启动读取信息，请稍候...", text(s, R.id.tv_wait));
		Intent main = start(s);
		assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
		// Besides the main screen, the start also asks for BackgroundService.
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
		assertEquals("首页 必备软件 选项设置 我的收藏", tabs(home));
		OAMainActivity first = tab(home, "first", OAMainActivity.class);
		assertEquals("张明", text(first, R.id.main_userName));
		assertEquals("办公室", text(first, R.id.main_userDept));
		assertEquals("单位工作人员", text(first, R.id.main_userRole));
		first.findViewById(R.id.layout_title_text).performClick();
		assertEquals(WebMainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals("办公室", StaticParam.deptName);
		// Waits until the login sync has stored a non-empty version under "ByLogin"; the second
		// launch depends on it to show no wait text.
		TestEnv.await(() -> !"".equals(app.getSharedPreferences("ByLogin", 0).getString("version", "")));

		StartupActivity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals("", text(again, R.id.tv_wait));
		start(again);
	}

	@Test
	public void unknownDeviceIsToldItIsNotCertifiedAndCanCopyItsIds() {
		// These ids are not among the server's accounts, so the start stops at the certification
		// dialog.
		TestEnv.device("111", "222");
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设备未经认证，请与管理员联系。\n机器标识号：111\n卡标识号：222", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the click's posted work, so the clipboard and toast are set; the copied text is the
		// message without its first line, so it begins with the newline.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\n机器标识号：111\n卡标识号：222", app.getSystemService(ClipboardManager.class).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// The splash stays up because an uncertified device does not hand on.
		assertTrue(!s.isFinishing());
	}

	@Test
	public void serverDownWarnsAndGoesOnToTheMainScreen() {
		// Points the app at loopback port 1, where nothing answers, so the sync fails.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StaticParam.KEY_NETADDRESS, "127.0.0.1:1").commit();
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络连接，数据同步失败。", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the warning's positive button, the splash still goes on to the main screen.
		assertEquals(NewMainActivity.class.getName(), start(s).getComponent().getClassName());
	}

	/** This device's user through the start to the main screen. */
	static NewMainActivity main() {
		StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
		return Robolectric.buildActivity(NewMainActivity.class, start(s)).setup().get();
	}

	/** Whether the user let the app draw over other apps (AppOpsManager's own check, as on a device). */
	@Implements(AppOpsManager.class)
	public static class OverlayOps extends ShadowAppOpsManager {
		@Implementation
		protected int checkOp(int op, int uid, String packageName) {
			// Returns the raw mode set through setMode without throwing, so the MODE_IGNORED set
			// in the overlay test reaches the app's own check.
			return unsafeCheckOpRawNoThrow(op, uid, packageName);
		}
	}

	/** The latest overlay-permission prompt shown. */
	static Dialog overlayPrompt() {
		Dialog prompt = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last XfcDialog in the order the dialogs were shown, or null if none was
			// shown.
			prompt = d instanceof XfcDialog ? d : prompt;
		}
		return prompt;
	}

	@Test
	@Config(shadows = OverlayOps.class)
	public void mainScreenOffersTheUpdateAndAsksForTheOverlayPermissionUntilPutOff() throws Exception {
		// Raises the served versionCode to 2, so the update check has a newer version to offer.
		server.data.getJSONObject("version").put("versionCode", 2);
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(24, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_IGNORED);
		NewMainActivity home = main();
		Dialog xfc = overlayPrompt();
		assertTrue(xfc.isShowing());
		xfc.findViewById(R.id.tv_confirm).performClick();
		// Confirming opens the system overlay-permission page for this package.
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.getAction());
		assertEquals("package:com.zenvilix.byoa", page.getDataString());

		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("已发布新版本，是否下载更新？"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The offer's positive button opens the APK's URL on this test's server.
		assertEquals("http://" + server.address() + "/update/byoa.apk", shadowOf(home).getNextStartedActivity().getDataString());

		// 不再提示: not asked again within the week; asked no more once allowed
		Robolectric.buildActivity(NewMainActivity.class).setup();
		Dialog again = overlayPrompt();
		assertTrue(again != xfc);
		again.findViewById(R.id.tv_cancle).performClick();
		Robolectric.buildActivity(NewMainActivity.class).setup();
		assertTrue(overlayPrompt() == again);
	}

	@Test
	public void updateReplyWithoutAVersionLeavesTheMainScreenUpWithoutAnOffer() throws Exception {
		OfficeServer other = new OfficeServer(0);
		try {
			// This server answers the update request with "-1", a reply that carries no version.
			other.soapOpen("mUpdateSoftware", (c, p) -> "-1");
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StaticParam.KEY_NETADDRESS, other.address()).commit();
			NewMainActivity home = main();
			// the update check runs on AsyncTask's serial executor: this runs once its reply is posted
			AtomicBoolean checked = new AtomicBoolean();
			// SERIAL_EXECUTOR runs its tasks one at a time in order, so the flag is set only after
			// the tasks queued before it, the update check among them.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
			TestEnv.await(checked::get);
			assertFalse(home.isFinishing());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			other.stop();
		}
	}

	@Test
	public void gestureFromTheLoginLocksTheFirstProtectedScreen() throws Exception {
		// Gives account 1001 the gesture "0125", which the login then brings to the device.
		server.find("accounts", "portid", 1001).put("gusture", "0125");
		FavoriteActivity favourites = tab(main(), "fourth", FavoriteActivity.class);
		Intent lock = shadowOf(favourites).getNextStartedActivity();
		assertEquals(SetPasswordActivity.class.getName(), lock.getComponent().getClassName());
		// The default is true, so reading false shows the extra was sent as false.
		assertEquals(false, lock.getBooleanExtra("setGusture", true));
		// A new LocusPassWordView reads the stored gesture, which shows the login saved it.
		assertEquals("0125", new LocusPassWordView(app).getPassword());
	}

	@Test
	public void menuOpensDocumentsNoticesFileLibraryAddressBookAndLogs() {
		NewMainActivity home = main();
		int[] items = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5 };
		Class<?>[] screens = { DocActivity.class, NoticeActivity.class, FileMainActivity.class, PersonnelManagementAct.class,
				HomeActivity.class };
		// The menu is opened again on each pass, because clicking an item closes it, as checked at
		// the end of the loop.
		for (int i = 0; i < items.length; i++) {
			home.findViewById(R.id.iv_menu).performClick();
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertTrue(!menu.isShowing());
		}
	}

	@Test
	public void adSplashShowsTheServersAdAndTappingItOpensTheAdPage() throws Exception {
		TestEnv.device("860000000000007", "460000000000007");
		Intent splash = start(Robolectric.buildActivity(StartupActivity.class).setup().get());
		assertEquals(ADActivity.class.getName(), splash.getComponent().getClassName());
		ADActivity ad;
		synchronized (server) { // the sync is still under way while the ad shows
			ad = Robolectric.buildActivity(ADActivity.class, splash).setup().get();
			ad.findViewById(R.id.iv_bg).performClick();
		}
		// Tapping the ad starts the ad page with its URL in the "url" extra.
		Intent page = shadowOf(ad).getNextStartedActivity();
		assertEquals("http://" + server.address() + "/startui.html?ad=1", page.getStringExtra("url"));
		long syncDone = System.currentTimeMillis() + 1500; // time for the held sync to end
		TestEnv.await(() -> System.currentTimeMillis() > syncDone);
		assertNull("the sync's end opens no main screen over the ad page", shadowOf(ad).getNextStartedActivity());

		ADInfoActivity info = Robolectric.buildActivity(ADInfoActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(SettingsTest.text(page.getStringExtra("url")).contains("政务服务月"));
		info.findViewById(R.id.back_btn).performClick();
		// Going back from the ad page opens the main screen.
		assertEquals(NewMainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
