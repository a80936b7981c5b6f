package com.zenvilix.byoa.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvilix.byoa.BackgroundService;
import com.zenvilix.byoa.OAMainActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.StartupReceiver;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.document.DocActivity;
import com.zenvilix.byoa.entity.UnReadDao;
import com.zenvilix.byoa.file.FileMainActivity;
import com.zenvilix.byoa.mail.MailActivity;
import com.zenvilix.byoa.msg.MsgActivity;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.notice.NoticeActivity;
import com.zenvilix.byoa.person.PersonnelManagementAct;
import com.zenvilix.byoa.web.WebMainActivity;
import com.zenvilix.byoa.web.WebNewsInfoActivity;
import com.zenvilix.common.StaticParam;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import officeserver.OfficeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private OfficeServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		// the login state that StartupActivity sets for this device
		LogStaticParam.LOGIN_NAME = "张明";
		LogStaticParam.lOGIN_DEPT = "办公室";
		StaticParam.PORT_NAME = "单位工作人员";
		BackgroundService.unRead = new UnReadDao();
	}

	static String text(OAMainActivity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	static List<String> notified(Application app) {
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		Collections.sort(texts);
		return texts;
	}

	@Test
	public void headerShowsThePersonAndEachTileAndTheSlideshowOpenTheirScreens() {
		OAMainActivity home = Robolectric.buildActivity(OAMainActivity.class).setup().get();
		assertEquals("张明 办公室 单位工作人员", text(home, R.id.main_userName) + " " + text(home, R.id.main_userDept) + " "
				+ text(home, R.id.main_userRole));
		int[] tiles = { R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.layout_title_text };
		Class<?>[] screens = { DocActivity.class, NoticeActivity.class, FileMainActivity.class, PersonnelManagementAct.class,
				MailActivity.class, MsgActivity.class, WebMainActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		ViewPager slides = (ViewPager) home.findViewById(R.id.image_slide_page);
		TestEnv.await(() -> slides.getAdapter().getCount() == 3);
		assertEquals("本地要闻23", text(home, R.id.tvSlideTitle));
		long t = SystemClock.uptimeMillis();
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebNewsInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("123", open.getStringExtra("id"));
	}

	@Test
	public void unreadCountsAppearOnTheTilesAfterThePollAndGrowthIsNotified() throws Exception {
		OAMainActivity home = Robolectric.buildActivity(OAMainActivity.class).setup().get();
		assertEquals("", text(home, R.id.tv_mail_num));
		Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		TestEnv.await(() -> "1".equals(text(home, R.id.tv_msg_num)) && !text(home, R.id.tv_doc_num).isEmpty());
		assertEquals("2 2 12 1", text(home, R.id.tv_doc_num) + " " + text(home, R.id.tv_notice_num) + " "
				+ text(home, R.id.tv_mail_num) + " " + text(home, R.id.tv_msg_num));
		assertEquals("[您有12条未读邮件, 您有1条未读消息, 您有2条未读公文, 您有2条未读通知]", notified(app).toString());

		// a new mail: counted at the next period (5 minutes unless the settings say otherwise)
		app.getSystemService(NotificationManager.class).cancelAll();
		server.table("mails").put(new JSONObject().put("mailID", 99).put("to", 1001).put("from", 1003)
				.put("title", "新邮件").put("content", "内容").put("pubTime", "2024-06-01 09:00:00").put("status", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		TestEnv.await(() -> "13".equals(text(home, R.id.tv_mail_num)));
		assertEquals("[您有13条未读邮件]", notified(app).toString());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAutorunIsOn() {
		new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(StaticParam.KEY_AUTORUN, false).commit();
		new StartupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
