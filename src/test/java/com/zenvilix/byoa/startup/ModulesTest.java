package com.zenvilix.byoa.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.BackgroundService;
import com.zenvilix.byoa.NewMainActivity;
import com.zenvilix.byoa.OAMainActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.StartupActivity;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.document.DocTabWidget;
import com.zenvilix.byoa.document.DocView;
import com.zenvilix.byoa.document.DocViewTab;
import com.zenvilix.byoa.favorite.FavoriteActivity;
import com.zenvilix.byoa.mail.MailTabWidget;
import com.zenvilix.byoa.msg.MsgRecentActivity;
import com.zenvilix.byoa.newlog.HomeActivity;
import com.zenvilix.byoa.newlog.PersonalLeaveListActivity;
import com.zenvilix.byoa.phone.PhoneService;

import com.zenvilix.common.MyTime;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each module's main use, from the app's start: the login state is the one the start leaves. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
	private OfficeServer server;
	private Application app;
	private NewMainActivity home;
	private OAMainActivity first;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		home = Robolectric.buildActivity(NewMainActivity.class,
				StartTest.start(Robolectric.buildActivity(StartupActivity.class).setup().get())).setup().get();
		first = StartTest.tab(home, "first", OAMainActivity.class);
	}

	/** The screen that a tap on the home tab starts. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(int tile) throws Exception {
		first.findViewById(tile).performClick();
		return next(first);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The texts of a list's rows, each row's visible texts joined. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(i > 0 ? " | " : "").append(TestEnv.text(list.getAdapter().getView(i, null, list)));
		}
		return s.toString();
	}

	@Test
	public void documentsListThePendingOnesAndTheSendOnPickerStartsInTheUsersDepartment() throws Exception {
		Activity docs = open(R.id.ll_1);
		ListView list = (ListView) TestEnv.tab((TabActivity) docs, "0", DocTabWidget.class).findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).startsWith("关于做好2024年防汛工作的通知 办公室"));
		list.performItemClick(null, 1, 1);
		DocView view = next(docs);
		TestEnv.await(() -> shadowOf(view.getTabHost()).getSpecByTag("1") != null);
		DocViewTab body = TestEnv.tab(view, "1", DocViewTab.class);
		body.findViewById(R.id.doc_bt_ryxz).performClick();
		Intent pick = shadowOf(body).getNextStartedActivity();
		assertEquals("办公室 20", pick.getStringExtra("name") + " " + pick.getStringExtra("deptID"));
	}

	@Test
	public void noticesOpenAndTheReceiptReachesTheServer() throws Exception {
		Activity notices = open(R.id.ll_2);
		ListView list = (ListView) notices.findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		next(notices);
		TestEnv.await(() -> server.find("notices", "noticeID", 1).optJSONArray("readBy").length() == 1);
	}

	@Test
	public void fileLibrarySearchesTheReceivedDocuments() throws Exception {
		server.find("documents", "docuID", "301").put("pubTime", MyTime.getCurrentDate() + " 08:00:00");
		Activity library = open(R.id.ll_3);
		library.findViewById(R.id.rl_1).performClick();
		Activity results = next(library);
		ListView list = (ListView) results.findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertTrue(rows(list).startsWith("关于做好2024年防汛工作的通知"));
	}

	@Test
	public void addressBookOpensAtTheUsersDepartment() throws Exception {
		Activity book = open(R.id.ll_4);
		assertEquals("办公室", ((TextView) book.findViewById(R.id.childto)).getText().toString());
	}

	@Test
	public void mailListsTheUnreadAndReadingOneSendsTheReceipt() throws Exception {
		TabActivity mail = open(R.id.ll_5);
		MailTabWidget unread = TestEnv.tab(mail, "0", MailTabWidget.class);
		ListView list = (ListView) unread.findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		list.performItemClick(null, 0, 0);
		next(unread);
		TestEnv.await(() -> server.find("mails", "mailID", 1).optInt("status") == 1);
	}

	@Test
	public void messagesShowTheRecentConversations() throws Exception {
		TabActivity msg = open(R.id.ll_6);
		MsgRecentActivity recent = TestEnv.tab(msg, "0", MsgRecentActivity.class);
		ListView list = (ListView) recent.findViewById(R.id.lv_recent);
		TestEnv.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("李华 2024-05-06 09:05:00 好的，马上发 | 王芳 2024-05-07 10:00:00 明天上午九点开会", rows(list));
		recent.finish();
	}

	@Test
	public void newsArticleOpensFromTheHomeTabsSlideshow() throws Exception {
		ViewPager slides = (ViewPager) first.findViewById(R.id.image_slide_page);
		TestEnv.await(() -> slides.getAdapter().getCount() == 3);
		long t = SystemClock.uptimeMillis();
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		WebView page = (WebView) next(first).findViewById(R.id.web_news_webView);
		TestEnv.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>本地要闻23</h3>"));
	}

	@Test
	public void favouritesTabListsTheUsersFavourites() throws Exception {
		FavoriteActivity favourites = StartTest.tab(home, "fourth", FavoriteActivity.class);
		ListView list = (ListView) favourites.findViewById(R.id.lv_notice);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(rows(list).startsWith("关于开展安全生产大检查的通知"));
	}

	@Test
	public void callerIdNamesACallerFromTheAddressBookTheStartSynced() {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000003");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "13800000003"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent card = shadowOf(app).getNextStartedService();
		assertEquals(PhoneService.class.getName(), card.getComponent().getClassName());
		assertEquals("王芳,财政局,局长", card.getStringExtra("displayText"));
	}

	/** The logs home, from the main screen's menu. */
	HomeActivity logsHome() throws Exception {
		home.findViewById(R.id.iv_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_5).performClick();
		return next(home);
	}

	static View page(HomeActivity logs, int i) {
		Fragment f = logs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return f == null ? null : f.getView();
	}

	@Test
	public void logWrittenFromTheLogsHomeReachesTheServer() throws Exception {
		HomeActivity logs = logsHome();
		assertEquals("办公室", ((TextView) page(logs, 0).findViewById(R.id.top_title)).getText().toString());
		page(logs, 1).findViewById(R.id.tv_add).performClick();
		Activity add = next(logs);
		add.findViewById(R.id.orderBy1).performClick();
		((EditText) add.findViewById(R.id.log_info)).setText("整理档案");
		add.findViewById(R.id.logadd_submit).performClick();
		TestEnv.await(() -> server.rows("dailies").size() == 1);
		JSONObject d = server.rows("dailies").get(0);
		assertEquals("1001 整理档案", d.get("portid") + " " + d.get("amContent"));
	}

	@Test
	public void ownLeaveApplicationsShowTheirApprovals() throws Exception {
		HomeActivity logs = logsHome();
		((ViewGroup) logs.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
		TestEnv.await(() -> page(logs, 2) != null);
		TabHost tabs = (TabHost) page(logs, 2).findViewById(android.R.id.tabhost);
		Intent mine = shadowOf(shadowOf(tabs).getSpecByTag("1")).getContentAsIntent();
		ListView list = (ListView) Robolectric.buildActivity(PersonalLeaveListActivity.class, mine).setup().get()
				.findViewById(R.id.content_view);
		TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(rows(list), rows(list).contains("参加市里培训"));
	}
}
