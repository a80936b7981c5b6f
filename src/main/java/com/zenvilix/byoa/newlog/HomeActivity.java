/*
 * Builds the tab set for a fragment activity whose tab handling lives in
 * IndicatorFragmentActivity. supplyTabs adds a summary tab, a personal tab whose fragment depends
 * on LogStaticParam.AGENT_RIGHT, and a leave tab whose fragment depends on the user's role. Any
 * page scroll-state change raises the shared LogStaticParam.TAB_CHANGE flag.
 */
package com.zenvilix.byoa.newlog;

import android.os.Bundle;

import com.zenvilix.byoa.fragment.LeaveCheckFragment;
import com.zenvilix.byoa.fragment.LeavePersonalFragment;
import com.zenvilix.byoa.fragment.MainFragment;
import com.zenvilix.byoa.fragment.PersonalFragment;
import com.zenvilix.byoa.fragment.PersonsFragment;
import com.zenvilix.byoa.view.IndicatorFragmentActivity;
import com.zenvilix.common.StaticParam;

import java.util.List;

public class HomeActivity extends IndicatorFragmentActivity{
	
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_ONE, "日志汇总", MainFragment.class));
		// An AGENT_RIGHT of 0 selects PersonalFragment; any other value selects PersonsFragment.
		if (LogStaticParam.AGENT_RIGHT == 0) {
			tabs.add(new TabInfo(FRAGMENT_TWO, "个人日志", PersonalFragment.class));
		} else {
			tabs.add(new TabInfo(FRAGMENT_TWO, "个人日志", PersonsFragment.class));
		}
		// Users in none of the three listed roles get LeavePersonalFragment; a user in any of
		// those roles gets LeaveCheckFragment instead.
		if (!StaticParam.ROLE_FZTZ.equals(LogStaticParam.ROLE_NAME) && !StaticParam.ROLE_ZYFZR.equals(LogStaticParam.ROLE_NAME) && !StaticParam.ROLE_XLD.equals(LogStaticParam.ROLE_NAME)) {
			tabs.add(new TabInfo(FRAGMENT_THREE, "请假外出", LeavePersonalFragment.class));
		} else {
			tabs.add(new TabInfo(FRAGMENT_THREE, "请假外出", LeaveCheckFragment.class));
		}
		
		return 0;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		// Set to 1 on every scroll-state change and never reset in this class.
		LogStaticParam.TAB_CHANGE = 1;
	}
}
