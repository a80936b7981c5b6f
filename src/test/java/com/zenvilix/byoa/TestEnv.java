package com.zenvilix.byoa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.common.StaticParam;

import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for tests: the office server replacement in this process, the device's ids and
 * the address setting pointed at the server, as a device and its user would give them.
 */
public final class TestEnv {
	public static final String MEID = "860000000000001";
	public static final String IMSI = "460000000000001";
	private static OfficeServer server;

	/** The server at its seed state, this device known to it, the setting pointed at it. */
	public static OfficeServer start() throws Exception {
		if (server == null) {
			server = new OfficeServer(0);
		}
		server.reset();
		StaticParam.GUSTURE_PASSWORD = "";
		device(MEID, IMSI);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(StaticParam.KEY_NETADDRESS, server.address()).commit();
		StaticParam.InitialPrefs(app);
		return server;
	}

	/** Gives the device these ids. */
	public static void device(String meid, String imsi) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId(meid);
		shadowOf(tm).setSubscriberId(imsi);
	}

	/** Runs the main looper until done holds, while background threads talk to the server. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Selects a tab of a TabActivity and starts its content the way the tab host does on a device:
	 * the tab's intent, with the TabActivity as parent. (Robolectric's TabHost only records tabs.)
	 */
	public static <T extends Activity> T tab(TabActivity home, String tag, Class<T> type) {
		TabHost tabHost = home.getTabHost();
		tabHost.setCurrentTabByTag(tag);
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		shadowOf(c.get()).setParent(home);
		return c.setup().get();
	}

	/** The texts a view shows, in screen order, one space apart. */
	public static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			s.append(s.length() > 0 && !t.isEmpty() ? " " : "").append(t);
		}
		return s.toString();
	}
}
