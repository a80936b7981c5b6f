package com.zenvilix.byoa.fragment;

/**
 * The leave tab of users who approve no leave: all applications sent to them, and their own
 * (LeaveSendFragment).
 */
public class LeavePersonalFragment extends LeaveSendFragment {
}
