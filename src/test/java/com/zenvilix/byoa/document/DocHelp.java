/*
 * Shared static helpers for the document tests. login reproduces what the startup screen leaves
 * behind: it sets the device ids, the prefs and the static user fields, then calls mSyncData over
 * SOAP and writes the reply into a fresh local database. The other helpers start the activity an
 * intent names, take the next started intent, wait for DocView's tabs, read list titles, click
 * rows and look up the server's task rows. Tests call TestEnv.start before login.
 */
package com.zenvilix.byoa.document;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** How the documents tests reach the screens: as the login, the tab host and the framework do. */
final class DocHelp {
	/**
	 * Device ids for the clerk's login, distinct from TestEnv's default ids used by loginAsStaff.
	 */
	static final String CLERK_MEID = "860000000000007";
	static final String CLERK_IMSI = "460000000000007";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's user is logged in, as StartupActivity leaves it, with the address book synced. */
	static void login(String meid, String imsi, String portId, String deptName) throws Exception {
		TestEnv.device(meid, imsi);
		StaticParam.InitialPrefs(app());
		StaticParam.PORT_ID = portId;
		StaticParam.deptName = deptName;
		CommFunc.setAppForground(app(), true);
		// The request carries the device's ids and certificate; the raw XML reply is parsed and
		// written below the same way AddressBookSyncTest does it.
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSyncData");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(SoapParam.url).call(SoapParam.targetNS + "mSyncData", envelope);
		// The old database is dropped so that the address book holds only this user's sync.
		app().deleteDatabase("bymoa");
		DatabaseHelper helper = new DatabaseHelper(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.WriteSynData(db, SynchronousData.PullParseXML((String) envelope.getResponse()));
		db.close();
	}

	static void loginAsStaff() throws Exception {
		login(TestEnv.MEID, TestEnv.IMSI, "1001@@单位工作人员", "办公室");
	}

	static void loginAsClerk() throws Exception {
		login(CLERK_MEID, CLERK_IMSI, "1007@@公文收发员", "城东镇");
	}

	/** The screen an intent starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		// The activity class comes from the intent's component name, so the intent must be
		// explicit; setup runs the full startup lifecycle before the activity is returned.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The next screen the app started. */
	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** DocView once its detail has loaded. */
	static DocView open(Intent intent) throws Exception {
		final DocView view = start(intent);
		// Polls until the tab host has recorded tab "1", which the tests take as the sign that
		// loading has finished.
		TestEnv.await(() -> shadowOf(view.getTabHost()).getSpecByTag("1") != null);
		return view;
	}

	/** The titles that a document list shows. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh from the adapter. Rows lacking the title view are
			// skipped, so the returned count can be lower than the adapter's.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.main_document_text1);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	static void click(ListView list, int position) {
		// Passes the position as the row id too, so a listener that reads either one sees the same
		// index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The server's record of a document sent to a person. */
	static JSONObject task(OfficeServer s, int portid, String docuID) throws Exception {
		for (JSONObject t : s.rows("docTasks")) {
			// Returns the first task matching both the person and the document, or null when none
			// matches.
			if (t.getInt("portid") == portid && t.getString("docuID").equals(docuID)) {
				return t;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
