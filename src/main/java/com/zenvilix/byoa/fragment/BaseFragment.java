package com.zenvilix.byoa.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the log and leave tabs: mMainView is the view a subclass inflates in onCreateView,
 * mContext the activity the fragment is attached to.
 */
public class BaseFragment extends Fragment {
	protected View mMainView;
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
