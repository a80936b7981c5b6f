/*
 * Tests check HomeActivity's pager tabs, which change with the logged-in port and its rights. open
 * calls LogEnv.start for a port and builds HomeActivity into the static home field that every
 * helper reads. page finds a pager fragment by the tag FragmentPagerAdapter gives it. tabs renders
 * the indicator and its fragments as one string. leaveList, popup and add tap the leave tab's and
 * log tab's buttons and popups and report the result as strings.
 */
package com.zenvilix.byoa.newlog;

import static com.zenvilix.byoa.newlog.LogEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.TestEnv;
import com.zenvilix.byoa.fragment.LeaveCheckFragment;
import com.zenvilix.byoa.fragment.LeavePersonalFragment;
import com.zenvilix.byoa.fragment.MainFragment;
import com.zenvilix.byoa.fragment.PersonalFragment;
import com.zenvilix.byoa.fragment.PersonsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Static so the static helpers can reach it; each call to open replaces it.
	 */
	static HomeActivity home;

	static Fragment page(int i) {
		// The tag has the form "android:switcher:<pager id>:<position>", so only pages the adapter
		// has already created are found.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	/** The tab titles, the selected one in brackets, and the fragment each tab holds. */
	static String tabs() {
		ViewGroup titles = (ViewGroup) home.findViewById(R.id.pagerindicator);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < titles.getChildCount(); i++) {
			String t = text(titles.getChildAt(i), R.id.tab_title);
			// The selected tab is bracketed, giving for example "[日志汇总]:MainFragment
			// 个人日志:PersonalFragment …"; the trailing space is trimmed below.
			s.append(titles.getChildAt(i).isSelected() ? "[" + t + "]" : t).append(':').append(page(i).getClass().getSimpleName()).append(' ');
		}
		return s.toString().trim();
	}

	/** Picks an entry of the leave tab's title popup: the tab shown, its title and its screen. */
	static String leaveList(int entry) {
		View leave = page(2).getView();
		leave.findViewById(R.id.top_title).performClick();
		// The title tap shows a popup, which is fetched through the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		TabHost tabs = (TabHost) leave.findViewById(android.R.id.tabhost);
		String tag = tabs.getCurrentTabTag();
		// The result joins the current tag, the new title and the tab's activity, for example "1
		// 我的申请 .newlog.PersonalLeaveListActivity"; getShortClassName gives the name relative to
		// the package, hence the leading dot.
		return tag + " " + text(leave, R.id.top_title) + " "
				+ shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getShortClassName();
	}

	/** Taps a button of a tab page and an entry of the popup it shows. */
	static void popup(View page, int button, int entry) {
		page.findViewById(button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		TestEnv.await(() -> true);
	}

	/** Taps the leave tab's add button: the screen it starts. */
	static String add() {
		View button = page(2).getView().findViewById(R.id.tv_add);
		// The add button must be visible for this role before it is tapped.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The fragment starts the next screen through home, so home's shadow holds the intent.
		return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	static HomeActivity open(int portid) throws Exception {
		start(portid);
		return home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void tabsByRoleAndAgentRightSwitchByTapAndSwipe() throws Exception {
		open(1001);
		assertEquals("[日志汇总]:" + MainFragment.class.getSimpleName() + " 个人日志:" + PersonalFragment.class.getSimpleName()
				+ " 请假外出:" + LeavePersonalFragment.class.getSimpleName(), tabs());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		((ViewGroup) home.findViewById(R.id.pagerindicator)).getChildAt(2).performClick();
		TestEnv.await(() -> true);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs().contains("[请假外出]"));

		// a swipe to the right brings back the tab on the left
		pager.beginFakeDrag();
		// Dragging 70% of the width to the right goes back one page, from 2 to 1.
		pager.fakeDragBy(pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		TestEnv.await(() -> pager.getCurrentItem() == 1);
		assertTrue(tabs().contains("[个人日志]"));

		assertEquals("1 我的申请 .newlog.PersonalLeaveListActivity", leaveList(R.id.ll_z));
		assertEquals("0 所有申请 .newlog.LeaveAllListActivity", leaveList(R.id.ll_r));
		assertEquals(".newlog.LeaveAddActivity", add());

		open(1002);
		// Port 1002 gets the persons fragment for logs and port 1003 the checking fragment for
		// leave; 1003's popup has three entries where 1001's has two.
		assertTrue(tabs(), tabs().contains("个人日志:" + PersonsFragment.class.getSimpleName()));
		open(1003);
		assertTrue(tabs(), tabs().contains("请假外出:" + LeaveCheckFragment.class.getSimpleName()));
		assertEquals("1 已批申请 .newlog.LeaveCheckedListActivity", leaveList(R.id.ll_z));
		assertEquals("2 我的申请 .newlog.PersonalLeaveListActivity", leaveList(R.id.ll_my));
		assertEquals("0 待批申请 .newlog.LeaveUncheckListActivity", leaveList(R.id.ll_r));
		assertEquals(".newlog.LeaveAddActivity", add());
	}

	@Test
	public void agentLogsPickPersonAndMonthOnEveryTab() throws Exception {
		open(1002);
		View logs = page(1).getView();
		TabHost tabs = (TabHost) logs.findViewById(android.R.id.tabhost);
		// The ll_m entry switches to tab 3 and sets its title.
		popup(logs, R.id.top_title, R.id.ll_m);
		assertEquals("3 月计划", tabs.getCurrentTabTag() + " " + text(logs, R.id.top_title));
		assertEquals(LogUserMonthActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("3")).getContentAsIntent().getComponent().getClassName());

		// a new person or month shows the tab anew (leaving it and coming back reloads its list)
		List<String> shown = new ArrayList<>();
		// The listener records each tag the host switches to, which shows when a tab is rebuilt.
		tabs.setOnTabChangedListener(shown::add);
		popup(logs, R.id.ib_set, R.id.ll_p);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Picking item 1 sets the viewed person; "[0, 3]" shows that the host left for tab 0 and
		// came back to tab 3, which reloads the list.
		assertEquals("1002 李华 [0, 3]", LogStaticParam.USER_PORT_ID + " " + LogStaticParam.userName + " " + shown);

		popup(logs, R.id.ib_set, R.id.ll_t);
		AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) months.findViewById(R.id.datePickerStart)).updateDate(2025, 0, 10);
		months.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		assertEquals("2025-01 [0, 3, 0, 3]", LogStaticParam.LOG_P_TIME + " " + shown);
	}
}
