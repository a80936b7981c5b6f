package com.zenvilix.byoa.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvilix.byoa.AboutActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.SetupActivity;
import com.zenvilix.byoa.SetupGustureActivity;
import com.zenvilix.byoa.SoftActivity;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.StaticParam;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import officeserver.OfficeServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private OfficeServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Taps the row of the preference with this key. */
	static Preference click(PreferenceActivity a, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) rows.getItem(i);
			}
		}
		throw new AssertionError("no row " + key);
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void newServerAddressTakesTheNextCallThereAndResyncRefreshesTheAddressBook() throws Exception {
		OfficeServer other = new OfficeServer(0);
		try {
			other.find("persons", "pID", 1002).put("userName", "李华华");
			SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
			EditTextPreference address = (EditTextPreference) click(setup, StaticParam.KEY_NETADDRESS);
			address.getEditText().setText(other.address());
			press((AlertDialog) address.getDialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(other.address(), StaticParam.SETUP_NETADDRESS);

			click(setup, "upadte_data");
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			TestEnv.await(() -> "数据更新成功".equals(ShadowToast.getTextOfLatestToast()));
			DatabaseHelper helper = new DatabaseHelper(app);
			SQLiteDatabase db = helper.getReadableDatabase();
			assertEquals("李华华", helper.queryUserName(db, "1002"));
			db.close();
		} finally {
			other.stop();
		}
	}

	@Test
	public void resyncWithTheServerUnreachableSaysItFailed() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StaticParam.KEY_NETADDRESS, "127.0.0.1:1").commit();
		StaticParam.InitialPrefs(app);
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		click(setup, "upadte_data");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestEnv.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据更新失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceIdsAreShownAndCopied() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		click(setup, "tel_data");
		AlertDialog ids = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("机器标识号：" + TestEnv.MEID + "\n卡标识号：" + TestEnv.IMSI, shadowOf(ids).getMessage().toString());
		press(ids, DialogInterface.BUTTON_POSITIVE);
		assertEquals("\n机器标识号：" + TestEnv.MEID + "\n卡标识号：" + TestEnv.IMSI,
				app.getSystemService(ClipboardManager.class).getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gestureAndAboutOpen() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		click(setup, "screen_preference");
		assertEquals(SetupGustureActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		click(setup, "other_about");
		assertEquals(AboutActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void requiredSoftwareDownloadsFromTheConfiguredServer() throws Exception {
		SoftActivity soft = Robolectric.buildActivity(SoftActivity.class).setup().get();
		click(soft, "wps");
		Intent wps = shadowOf(soft).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wps.getAction());
		assertEquals("http://" + server.address() + "/update/wps.apk", wps.getDataString());
		assertEquals("installer stand-in: WPS Office", text(wps.getDataString()));
		click(soft, "cebx");
		assertEquals("installer stand-in: Apabi Reader", text(shadowOf(soft).getNextStartedActivity().getDataString()));
	}
}
