package com.zenvilix.byoa.newlog;

/**
 * All applications sent to this user for approval, waiting or approved (mGetLeaveAll); rows open
 * as in LeaveCheckedListActivity.
 */
public class LeaveAllListActivity extends LeaveCheckedListActivity {
	public LeaveAllListActivity() {
		method = "mGetLeaveAll";
	}
}
