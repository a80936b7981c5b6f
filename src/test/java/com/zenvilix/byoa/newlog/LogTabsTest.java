/*
 * Hosts the two log home fragments, PersonalFragment and MainFragment, in a bare activity. It
 * checks which tab each one shows, what the title popup and the settings popup switch to, and how
 * the month picker rewrites the LogStaticParam month fields. Tests set the static tab before
 * building Host, because Robolectric creates the activity itself and onCreate reads the field.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.fragment.MainFragment;
import com.zenvilix.byoa.fragment.PersonalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogTabsTest {

	/**
	 * Read in Host.onCreate, so it must be assigned before each buildActivity; each test assigns a
	 * new fragment.
	 */
	static Fragment tab;

	/** Hosts a log tab as the logs home does. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The frame's id 1 is the container the fragment is added into. Without setId the
			// transaction would find no view with that id to attach to.
			FrameLayout frame = new FrameLayout(this);
			frame.setId(1);
			setContentView(frame);
			getSupportFragmentManager().beginTransaction().add(1, tab).commit();
		}
	}

	/**
	 * Clicks the view, then returns the popup window opened most recently in the application,
	 * which is the one that click showed.
	 */
	static PopupWindow popup(Host host, int id) {
		click(host, id);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void ownLogTabsReachEveryTabTheMonthPickerAndBackFill() throws Exception {
		start(1001);
		tab = new PersonalFragment();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);

		// ll_y in the title popup moves to tab tag "2" and renames the title.
		popup(host, R.id.top_title).getContentView().findViewById(R.id.ll_y).performClick();
		assertEquals("2 单位周总结", tabs.getCurrentTabTag() + " " + text(host, R.id.top_title));
		// The tab's content is an intent, and its target is the class checked here.
		assertEquals(LogUserWeekSuActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("2")).getContentAsIntent().getComponent().getClassName());

		popup(host, R.id.ib_set).getContentView().findViewById(R.id.ll_t).performClick();
		AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) months.findViewById(R.id.datePickerStart)).updateDate(2025, 0, 10);
		// Month 0 is January, because DatePicker months are zero-based. After confirming, only
		// year and month are kept and day 10 is dropped, giving "2025-01", 2025 and 1.
		months.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		assertEquals("2025-01 2025 1", LogStaticParam.LOG_P_TIME + " " + LogStaticParam.LOG_YEAR + " " + LogStaticParam.LOG_MONTH);

		popup(host, R.id.ib_set).getContentView().findViewById(R.id.ll_a).performClick();
		// ll_a opens the back-fill screen and tv_add opens the new-log screen; both are only
		// checked as started.
		assertEquals(LogReaddActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		click(host, R.id.tv_add);
		assertEquals(LogAddActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logSummaryTabsByRole() throws Exception {
		start(1004);
		tab = new MainFragment();
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		// For user 1004 the summary home starts on tag "0".
		assertEquals("0 领导工作日志", tabs.getCurrentTabTag() + " " + text(host, R.id.top_title));
		PopupWindow popup = popup(host, R.id.top_title);
		assertEquals("县领导", text(popup.getContentView(), R.id.tv_swb));
		// The tv_swb label in the popup names the tab that ll_swb switches to: tag "1", backed by
		// LogsActivity.
		popup.getContentView().findViewById(R.id.ll_swb).performClick();
		assertEquals("1 县领导", tabs.getCurrentTabTag() + " " + text(host, R.id.top_title));
		assertEquals(LogsActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("1")).getContentAsIntent().getComponent().getClassName());

		// start runs again and resets the server and the login, so the same fragment opens on tag
		// "1" with a different title for 1001. The start tab follows the logged-in user.
		start(1001);
		tab = new MainFragment();
		host = Robolectric.buildActivity(Host.class).setup().get();
		tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		assertEquals("1 办公室", tabs.getCurrentTabTag() + " " + text(host, R.id.top_title));
	}
}
