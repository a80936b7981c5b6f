package com.zenvilix.byoa.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.msg.ChatActivity;
import com.zenvilix.byoa.util.SqlDataUtil;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.StaticParam;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
	private OfficeServer server;
	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * The server at its seed, user 1001 logged in (statics as the login sets them) and the local
	 * address book synced as the login does.
	 */
	public static OfficeServer login() throws Exception {
		OfficeServer server = TestEnv.start();
		Application app = RuntimeEnvironment.getApplication();
		StaticParam.PORT_ID = "1001@@单位工作人员";
		StaticParam.deptName = "办公室";
		StaticParam.depid = "20";
		app.deleteDatabase("bymoa");
		DatabaseHelper helper = new DatabaseHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.WriteSynData(db, SynchronousData.PullParseXML(new PersonnelManagementAct().GetSyncData()));
		db.close();
		return server;
	}

	@Before
	public void setUp() throws Exception {
		server = login();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks a row of a PersonInDeptAdapter list. */
	static void clickPerson(ListView lv, int position) {
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.rl_item).performClick();
	}

	@Test
	public void browseGroupsDepartmentsSectionsAndStaff() {
		PersonnelManagementAct pma = Robolectric.buildActivity(PersonnelManagementAct.class).setup().get();
		ExpandableListView list = (ExpandableListView) pma.findViewById(R.id.personnelmanagement_expandableListView);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// 四套班子 is hidden from a plain staff member
		assertEquals(2, groups.getGroupCount());
		assertEquals("县直部门", text(groups.getGroupView(0, false, null, list), R.id.groupto));
		assertEquals("办公室", text(pma.findViewById(android.R.id.content), R.id.childto));

		// 办公室 has sections: it opens PersonInDeptActivity
		View office = groups.getChildView(0, 0, false, null, list);
		assertEquals("办公室", text(office, R.id.childto));
		office.findViewById(R.id.child_btn).performClick();
		Intent intent = next(pma);
		assertEquals(PersonInDeptActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("20", intent.getStringExtra("deptID"));

		PersonInDeptActivity dept = Robolectric.buildActivity(PersonInDeptActivity.class, intent).setup().get();
		ExpandableListView sections = (ExpandableListView) dept.findViewById(R.id.expandablelist);
		ExpandableListAdapter sa = sections.getExpandableListAdapter();
		assertEquals("[综合科, 信息科]", "[" + sa.getGroup(0) + ", " + sa.getGroup(1) + "]");
		// sub-sections follow their own section, whatever the bmks table's order
		assertEquals(0, sa.getChildrenCount(0));
		assertEquals("网络组", sa.getChild(1, 0));
		shadowOf(sections).performItemClick(0);
		ListView staff = (ListView) dept.findViewById(R.id.testlistview);
		assertEquals("张明", staff.getAdapter().getItem(0));
		shadowOf(staff).performItemClick(0);
		Intent card = next(dept);
		assertEquals(PersonInDeptInfo.class.getName(), card.getComponent().getClassName());
		assertEquals("综合科", card.getStringExtra("bmks"));
		assertEquals("0514-86000020", card.getStringExtra("Dept"));

		// 财政局 has none: PersonInDeptAct lists its staff (txl 1 hides 刘洋)
		groups.getChildView(0, 1, false, null, list).findViewById(R.id.child_btn).performClick();
		intent = next(pma);
		assertEquals(PersonInDeptAct.class.getName(), intent.getComponent().getClassName());
		PersonInDeptAct act = Robolectric.buildActivity(PersonInDeptAct.class, intent).setup().get();
		assertEquals("财政局", text(act.findViewById(android.R.id.content), R.id.top_title));
		ListView lv = (ListView) act.findViewById(R.id.lv_person);
		assertEquals(1, lv.getAdapter().getCount());
		clickPerson(lv, 0);
		card = next(act);
		assertEquals("王芳", card.getStringExtra("UserName"));
		assertEquals("财政局", card.getStringExtra("deptName"));
	}

	@Test
	public void ownDepartmentButtonFollowsTheDepartment() {
		StaticParam.depid = "30";
		PersonnelManagementAct pma = Robolectric.buildActivity(PersonnelManagementAct.class).setup().get();
		pma.findViewById(R.id.child_btn).performClick();
		assertEquals(PersonInDeptAct.class.getName(), next(pma).getComponent().getClassName());
	}

	@Test
	public void personCardDialsTextsCopiesAndChats() {
		Activity log = Robolectric.buildActivity(Activity.class).setup().get();
		SqlDataUtil.goPerson(log, "1001", "办公室");
		Intent intent = next(log);
		// started without bmks, Dept or Fax
		PersonInDeptInfo card = Robolectric.buildActivity(PersonInDeptInfo.class, intent).setup().get();
		View root = card.findViewById(android.R.id.content);
		assertEquals("张明", text(root, R.id.tv_name));
		assertEquals("科室：", text(root, R.id.tv_bmks));
		assertEquals("(号码为空)", text(root, R.id.p_fax));

		card.findViewById(R.id.management_function_call_2).performClick();
		Intent dial = next(card);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		card.findViewById(R.id.management_function_msg_1).performClick();
		assertEquals("smsto:86000101", next(card).getDataString());
		card.findViewById(R.id.management_function_copy_2).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(ClipboardManager.class);
		assertEquals("张明 办公室 手机1 13800000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		// no Dept or Fax extra: the unit's phone and fax copy as empty
		card.findViewById(R.id.management_function_copy_6).performClick();
		assertEquals("张明 办公室 单位电话 ", cm.getPrimaryClip().getItemAt(0).getText().toString());
		card.findViewById(R.id.management_function_copy_7).performClick();
		assertEquals("张明 办公室 单位传真 ", cm.getPrimaryClip().getItemAt(0).getText().toString());
		card.findViewById(R.id.btn_chat).performClick();
		Intent chat = next(card);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getStringExtra("pID"));
		assertEquals("张明", chat.getStringExtra("name"));
	}

	@Test
	public void searchByNamePinyinAndNumber() {
		Intent intent = new Intent(app, SearchPernonnel.class).putExtra("preActivityName", "");
		SearchPernonnel search = Robolectric.buildActivity(SearchPernonnel.class, intent).setup().get();
		EditText key = (EditText) search.findViewById(R.id.searchpersonnel_searchedit);
		ListView lv = (ListView) search.findViewById(R.id.searchpersonnel_list);
		ListAdapter results = lv.getAdapter();
		key.setText("王芳");
		assertEquals("王芳(财政局)", results.getItem(0));
		key.setText("wf");
		assertEquals(1, results.getCount());
		assertEquals("王芳(财政局)", results.getItem(0));
		key.setText("13800000002");
		assertEquals("李华(办公室,信息科)", results.getItem(0));
		shadowOf(lv).performItemClick(0);
		Intent card = next(search);
		assertEquals("李华", card.getStringExtra("UserName"));
		assertEquals("办公室", card.getStringExtra("deptName"));
		assertEquals("信息科", card.getStringExtra("bmks"));

		key.setText("qqq");
		assertEquals(0, results.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchpersonnel_nulltext).getVisibility());
	}

	@Test
	public void resyncRewritesTheLocalAddressBook() throws Exception {
		PersonnelManagementAct pma = Robolectric.buildActivity(PersonnelManagementAct.class).setup().get();
		JSONObject finance = server.find("depts", "deptID", 30);
		finance.put("deptName", "财政局（新）");
		pma.findViewById(R.id.tv_refresh).performClick();
		TestEnv.await(() -> "数据更新成功".equals(ShadowToast.getTextOfLatestToast()));
		ExpandableListView list = (ExpandableListView) pma.findViewById(R.id.personnelmanagement_expandableListView);
		assertEquals("财政局（新）", text(list.getExpandableListAdapter().getChildView(0, 1, false, null, list), R.id.childto));
		DatabaseHelper helper = new DatabaseHelper(app);
		assertTrue(helper.queryDeptNameByID(helper.getReadableDatabase(), "30").endsWith("（新）"));
	}
}
