/*
 * Builds the shared state every log-module test starts from: a reset seeded OfficeServer, device
 * ids and preferences for one seed user, a fresh local address book, and the static login fields
 * the app's startup would set. The helpers below then drive screens. open and next build
 * activities from intents, click and clickRow press views, text reads them, and alert and ok
 * handle dialogs. server and lastAlert are static and shared by all tests, and start must run
 * before any helper that reads server.
 */
package com.zenvilix.byoa.newlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.AddressBookSyncTest;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.MyTime;
import com.zenvilix.common.StaticParam;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The log module's test setting: a seed user logged in, the address book synced, screens driven. */
final class LogEnv {
	/**
	 * Replaced by every start call, and read by name, deptName, deptId, daily and the tests' own
	 * lookups.
	 */
	static OfficeServer server;

	/** The server at its seed, this device logged in as the seed's person portid. */
	static OfficeServer start(int portid) throws Exception {
		server = TestEnv.start();
		String n = String.valueOf(portid - 1000);
		TestEnv.device("86000000000000" + n, "46000000000000" + n);
		StaticParam.InitialPrefs(RuntimeEnvironment.getApplication());
		// The local database is removed first, so the address book written next is the only one,
		// whatever an earlier test left.
		RuntimeEnvironment.getApplication().deleteDatabase("bymoa");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Parses the same sync payload that AddressBookSyncTest uses and writes it in one pass on
		// a writable handle. The handle is closed before any screen opens its own.
		helper.WriteSynData(db, SynchronousData.PullParseXML(AddressBookSyncTest.syncData()));
		db.close();
		login(portid);
		// the month the log summary tab (LogfActivity, LogsActivity) leaves for the log tabs, and
		// the query month their hosts (PersonalFragment, LogPersonalMainActivity) make of it
		LogStaticParam.LOG_YEAR = MyTime.getCurrentYear();
		LogStaticParam.LOG_MONTH = MyTime.getCurrentMonth();
		// Takes the first seven characters of the yyyy-MM-dd date, so "2025-01-10" becomes
		// "2025-01".
		LogStaticParam.LOG_P_TIME = MyTime.getDate().substring(0, 7);
		return server;
	}

	/** Points the app at a port where no server listens, as a user's wrong setting would. */
	static void serverUnreachable() {
		// commit writes synchronously, so InitialPrefs reads the new address back on the next
		// line. Port 1 on loopback has no listener.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(StaticParam.KEY_NETADDRESS, "127.0.0.1:1").commit();
		StaticParam.InitialPrefs(RuntimeEnvironment.getApplication());
	}

	/** What StartupActivity.setLogStaticParam sets from this seed account. */
	static void login(int portid) {
		// Every value comes from the seed's accounts row. agentPortid lists the people this
		// account writes for, comma separated when there is more than one. relationMajorPortid
		// adds further people to the RMP lists.
		JSONObject a = server.find("accounts", "portid", portid);
		String role = a.optString("role"), agent = a.optString("agentPortid"), rmp = a.optString("relationMajorPortid");
		// Both classes carry the same "portid@@role" id, for example "1001@@" followed by the role
		// text.
		StaticParam.PORT_ID = LogStaticParam.PORT_ID = portid + "@@" + role;
		StaticParam.USER_PORT_ID = portid;
		LogStaticParam.ROLE_NAME = role;
		LogStaticParam.lOGIN_ID = String.valueOf(portid);
		LogStaticParam.LOGIN_NAME = name(portid);
		// A single agent id gives DAILY_WRITE 1 and AGENT_RIGHT 0. Two or more ids, such as
		// "1002,1003", set both to 1 and make USER_PORT_ID the account's agentPortidDefault.
		LogStaticParam.DAILY_WRITE = agent.isEmpty() ? 0 : 1;
		LogStaticParam.AGENT_RIGHT = agent.contains(",") ? 1 : 0;
		LogStaticParam.RMP_RIGHT = rmp.isEmpty() ? 0 : 1;
		LogStaticParam.USER_PORT_ID = agent.isEmpty() ? String.valueOf(portid) : agent.contains(",") ? a.optString("agentPortidDefault") : agent;
		// These lists are static and outlive a test, so they are emptied before each login refills
		// them.
		LogStaticParam.PERSONS_ID_LIST.clear();
		LogStaticParam.PERSONS_NAME_LIST.clear();
		LogStaticParam.PERSONS_MAP.clear();
		LogStaticParam.RMP_ID_LIST.clear();
		LogStaticParam.RMP_NAME_LIST.clear();
		LogStaticParam.RMP_MAP.clear();
		if (LogStaticParam.AGENT_RIGHT == 1) {
			for (String id : agent.split(",")) {
				LogStaticParam.PERSONS_ID_LIST.add(id);
				LogStaticParam.PERSONS_NAME_LIST.add(name(id));
				LogStaticParam.PERSONS_MAP.put(name(id), id);
			}
		}
		if (!agent.isEmpty()) {
			// Agent ids enter RMP_ID_LIST first, then the rmp ids. The names built below cover
			// both sets, but only when rmp is non-empty.
			LogStaticParam.RMP_ID_LIST.addAll(LogStaticParam.AGENT_RIGHT == 1 ? LogStaticParam.PERSONS_ID_LIST : java.util.Arrays.asList(agent));
		}
		if (!rmp.isEmpty()) {
			LogStaticParam.RMP_ID_LIST.addAll(java.util.Arrays.asList(rmp.split(",")));
			for (String id : LogStaticParam.RMP_ID_LIST) {
				// Each entry reads "(department)name", and the map turns that label back into the
				// id.
				LogStaticParam.RMP_NAME_LIST.add("(" + deptName(id) + ")" + name(id));
				LogStaticParam.RMP_MAP.put("(" + deptName(id) + ")" + name(id), id);
			}
		}
		// Name and department follow USER_PORT_ID, the person logs are written for, which is not
		// necessarily the logged-in account.
		LogStaticParam.userName = name(LogStaticParam.USER_PORT_ID);
		LogStaticParam.deptName = deptName(LogStaticParam.USER_PORT_ID);
		LogStaticParam.depid = deptId(LogStaticParam.USER_PORT_ID);
	}

	static String name(Object portid) {
		return server.find("persons", "pID", portid).optString("userName");
	}

	static String deptName(Object portid) {
		return server.find("depts", "deptID", deptId(portid)).optString("deptName");
	}

	/**
	 * A person's deptID may name a section listed in bmks. In that case its parent_depid is used,
	 * so a section member reports the department above it, and anyone else reports the deptID
	 * itself.
	 */
	static String deptId(Object portid) {
		String dept = server.find("persons", "pID", portid).optString("deptID");
		JSONObject ks = server.find("bmks", "ksbm", dept);
		return ks == null ? dept : ks.optString("parent_depid");
	}

	/** A log row as another user left it. */
	static JSONObject daily(int portid, String day, String am, String pm) throws Exception {
		// The id is the next free dailyid, and add_time is the day at 09:00:00. The row object is
		// returned so a test can read it after the app edits it.
		JSONObject d = new JSONObject().put("dailyid", server.nextId("dailies", "dailyid")).put("portid", portid).put("add_day", day)
				.put("amContent", am).put("pmContent", pm).put("add_time", day + " 09:00:00");
		server.table("dailies").put(d);
		return d;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setClass retargets any intent at c, so a bare new Intent() works, and setup takes the
		// activity through create, start and resume.
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The screen that the activity started last, opened as the app opens it. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// The started screen must be of class c. Opening it from the captured intent keeps
		// whatever extras the app put there.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(c.getName(), intent.getComponent().getClassName());
		return open(c, intent);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestEnv.await(() -> true);
	}

	static void clickRow(ListView list, int position) {
		// The row is rendered fresh and clicked with its position as id, so the list need not be
		// laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	static String text(Activity a, int id) {
		// Searches the whole window's decor view, not only the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Holds the alert returned last, so the next call waits for a newer dialog rather than
	 * returning this one again.
	 */
	static AlertDialog lastAlert;

	/** Waits for the next alert and returns its message. */
	static String alert() {
		TestEnv.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it is excluded here and a progress
			// dialog never counts as the alert awaited.
			return d != null && d != lastAlert && d.isShowing() && !(d instanceof ProgressDialog);
		});
		AlertDialog d = lastAlert = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into the text "null" instead of failing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses OK on the latest alert. */
	static void ok() {
		// Acts on the newest alert, which is the one alert just returned if nothing has opened
		// since.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
	}
}
