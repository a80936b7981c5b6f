package com.zenvilix.byoa.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zenvilix.byoa.BackgroundService;
import com.zenvilix.byoa.OAMainActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.StartupReceiver;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.entity.UnReadDao;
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
