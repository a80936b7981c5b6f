package com.zenvilix.byoa.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.zenvilix.byoa.BackgroundService;
import com.zenvilix.byoa.NewMainActivity;
import com.zenvilix.byoa.OAMainActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.StartupActivity;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.common.StaticParam;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the office server replacement from stubs/ on this machine, then the
 * app from its launcher screen on a device with the seed's first ids, READ_PHONE_STATE granted and
 * the address setting pointed at the server: the host's part only. It follows the app to its main
 * screen, prints what each screen shows and saves the main screen as target/main-screen.png.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	static void print(String screen, String text) {
		System.out.println("[" + screen + "] " + text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		OfficeServer server = new OfficeServer(0);
		print("服务器", "office server at " + server.address());
		TestEnv.device(TestEnv.MEID, TestEnv.IMSI);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(StaticParam.KEY_NETADDRESS, server.address()).commit();

		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		print("启动", TestEnv.text(splash.getWindow().getDecorView()));
		Intent next = StartTest.start(splash);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			print("对话框", TestEnv.text(d.getWindow().getDecorView()));
		}

		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
		// the service that the start asked for, run as the system runs it
		Robolectric.buildService(BackgroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// the home tab's screen from the tab's own intent, its window in the tab content as the tab host puts it
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("first")).getContentAsIntent();
		ActivityController<OAMainActivity> c = Robolectric.buildActivity(OAMainActivity.class, tab);
		shadowOf(c.get()).setParent(main);
		OAMainActivity home = c.create().start().postCreate(null).resume().get();
		((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(home.getWindow().getDecorView());
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (String tag : new String[] { "first", "second", "third", "fourth" }) {
			// Robolectric's tab host keeps each indicator on itself; a device's shows it in the tab bar
			View indicator = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
			main.getTabHost().removeView(indicator);
			tabs.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		ViewPager slides = (ViewPager) home.findViewById(R.id.image_slide_page);
		TestEnv.await(() -> slides.getAdapter().getCount() > 0 && !TestEnv.text(home.findViewById(R.id.tv_msg_num)).isEmpty());
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(50);
		}
		print("主界面", TestEnv.text(main.getWindow().getDecorView()));

		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// the slideshow's picture fades in from its first frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print("截图", "target/main-screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
		server.stop();
	}
}
