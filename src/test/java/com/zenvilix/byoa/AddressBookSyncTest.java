/*
 * Checks, under Robolectric and against the in-process office server that TestEnv starts, that the
 * sync payload fetched through StartupActivity's own call is what the address-book queries return
 * once it is parsed and written by DatabaseHelper. It also checks how that call reports an unknown
 * device and an unreachable server. setUp reseeds the server and sets the port id before each
 * test, so each test starts from the same data.
 */
package com.zenvilix.byoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressBookSyncTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		// PORT_ID is a static field shared by every test in the process, so it is set again before
		// each one.
		StaticParam.PORT_ID = "1001@@单位工作人员";
	}

	/** mSyncData through the app's own call (StartupActivity.GetSyncData): null when the call fails. */
	public static String syncData() {
		// The activity is built but its lifecycle is not run, so only the sync call runs and none
		// of the startup screen's own logic does.
		return Robolectric.buildActivity(StartupActivity.class).get().GetSyncData();
	}

	static List<String> names(List<PersonDao> people) {
		List<String> names = new ArrayList<String>();
		for (PersonDao p : people) {
			names.add(p.getUserName());
		}
		return names;
	}

	@Test
	public void syncWritesTheAddressBookThatQueriesRead() throws Exception {
		SynDataObj dao = SynchronousData.PullParseXML(syncData());
		// Deleting the database first makes the helper create fresh tables, so rows left by an
		// earlier test cannot satisfy the assertions.
		RuntimeEnvironment.getApplication().deleteDatabase("bymoa");
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.WriteSynData(db, dao);

		List<GroupDao> groups = helper.queryGroup(db, "1");
		assertEquals("县直部门", groups.get(0).getGroupName());
		assertEquals(2, groups.size());
		assertEquals("办公室", helper.queryDept(db, "2", "1").get(0).getDeptName());
		assertEquals("综合科", helper.queryBmks(db, "20").get(0).getKsname());
		assertEquals("[张明]", names(helper.queryPerson(db, "2001")).toString());
		// txl 1 hides a person from the address book
		assertEquals("[王芳]", names(helper.queryPerson(db, "30")).toString());

		// queryPersonKey matches an abbreviation, a full name and a phone number alike. Each
		// result name carries the person's departments in parentheses, comma-separated when there
		// is more than one.
		assertEquals("[王芳(财政局)]", names(helper.queryPersonKey(db, "wf", "1")).toString());
		assertEquals("[王芳(财政局)]", names(helper.queryPersonKey(db, "王芳", "1")).toString());
		assertEquals("[李华(办公室,信息科)]", names(helper.queryPersonKey(db, "13800000002", "1")).toString());
		assertTrue(helper.queryPersonKey(db, "qqq", "1").isEmpty());
		db.close();
	}

	@Test
	public void unknownDeviceGetsMinusOneAndServerDownGivesNull() throws Exception {
		TestEnv.device("111", "222");
		StaticParam.InitialPrefs(RuntimeEnvironment.getApplication());
		assertEquals("-1", syncData());

		// Nothing listens on port 1 of loopback, so the call fails and GetSyncData returns null,
		// unlike the "-1" the server itself sends for an unknown device.
		SoapParam.setAddress("127.0.0.1:1");
		assertNull(syncData());
	}
}
