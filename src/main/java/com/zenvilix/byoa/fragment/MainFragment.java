/*
 * Hosts one or two activity-backed tabs inside a fragment and lets some users switch between them
 * from a popup under the title bar. onCreateView inflates the layout, looks up the views, then
 * binds a LocalActivityManager to the TabHost before adding tabs. The resume, pause and
 * view-destroy callbacks forward to that manager, so the embedded activities follow the fragment's
 * lifecycle. The static ROLE_NAME in LogStaticParam decides the rest: unless it equals the fixed
 * staff role string, a LogfActivity tab tagged "0" is added and the title opens the popup. A
 * LogsActivity tab tagged "1" is always added.
 */
package com.zenvilix.byoa.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.newlog.LogfActivity;
import com.zenvilix.byoa.newlog.LogsActivity;

public class MainFragment extends BaseFragment {
	/**
	 * Set by findTabView. Its tags "0" and "1" are what the popup listeners and
	 * OnclickTestListener switch between.
	 */
	TabHost tabHost;
	private TextView top_title;
	TabWidget tabWidget;
	/**
	 * Created once per view in onCreateView in single-activity mode. Every lifecycle override
	 * below dereferences it, so they rely on onCreateView having run.
	 */
	LocalActivityManager localActivityManager;
	private ImageButton ib_set;
	private ImageButton ib_fk;
	/**
	 * Holds the latest popup from showPopupWindow so the item handlers and OnclickTestListener can
	 * dismiss it; it is null until the title is first tapped.
	 */
	private PopupWindow popupWindow;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mMainView = inflater.inflate(R.layout.documentinfo, container, false);
		// Must run before tabHost.setup below, since tabHost stays null until this lookup.
		findTabView();

		initView();		
		localActivityManager=new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(savedInstanceState);
		// TabHost requires this binding before it accepts tabs whose content is an Intent.
		tabHost.setup(localActivityManager);
		Resources localResources = getResources();

		// For the staff role only tab "1" exists, so it becomes current, and the title never opens
		// the popup that could select "0".
		if (!LogStaticParam.ROLE_NAME.equals("单位工作人员")) {
			
			// 领导
			Intent localIntent1 = new Intent();
			localIntent1.setClass(getActivity(), LogfActivity.class);
			tabHost.addTab(tabHost
					.newTabSpec("0")
					.setIndicator("0",
							localResources.getDrawable(R.drawable.ic_launcher))
					.setContent(localIntent1));
		}

		Intent localIntent2 = new Intent();
		localIntent2.setClass(getActivity(), LogsActivity.class);
		TabHost.TabSpec localTabSpec2 = tabHost.newTabSpec("1");
		localTabSpec2.setIndicator("1",
				localResources.getDrawable(R.drawable.ic_launcher));
		localTabSpec2.setContent(localIntent2);
		tabHost.addTab(localTabSpec2);
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes whether the host activity is finishing, so the embedded tab activities are paused
		// with the same finishing state.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the embedded tab activities along with the view that hosts them.
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	public void findTabView() {
		tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) mMainView.findViewById(android.R.id.tabs);
	}

	private void initView() {
		top_title = (TextView) mMainView.findViewById(R.id.top_title);
		top_title.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!LogStaticParam.ROLE_NAME.equals("单位工作人员")) {
					showPopupWindow(v);
				}
			}		
		});
		
		// Staff see the department name, and the title's compound drawables are removed. Other
		// roles see the fixed title that matches tab "0", which is current because it was added
		// first.
		if (!LogStaticParam.ROLE_NAME.equals("单位工作人员")) {
			top_title.setText("领导工作日志");
		} else {
			top_title.setText(LogStaticParam.deptName);
			top_title.setCompoundDrawables(null, null, null, null);
		}
		ib_fk = (ImageButton) mMainView.findViewById(R.id.ib_fk);
		ib_fk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// Closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}
		});
	}
	
	private void showPopupWindow(View anchor_view) {		
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.log_popwindow, null);
		TextView tv_swb=(TextView)contentView.findViewById(R.id.tv_swb);
		tv_swb.setText(LogStaticParam.deptName);
		popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// The popup is positioned from the rl_top bar, not from the tapped title.
		View v_base = mMainView.findViewById(R.id.rl_top);

		int[] screen_pos = new int[2];
		v_base.getLocationOnScreen(screen_pos);
		Rect anchor_rect =new Rect(screen_pos[0], screen_pos[1], screen_pos[0] + v_base.getWidth(),
					screen_pos[1] + v_base.getHeight());
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		

		WindowManager windowManager = getActivity().getWindowManager();

		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		
		contentView.getMeasuredHeight();
		int contentViewWidth = contentView.getMeasuredWidth();
				
		// Example: a 1080 px display and a 300 px popup give (1080 - 300) / 2 = 390.
		int offsetX = (width - contentViewWidth)/2;

		// This is the vertical middle of the bar in screen pixels. A bar at y 50 with height 100
		// gives 150 - 50 = 100.
		int position_y = anchor_rect.bottom - anchor_rect.height() / 2;
		
		// With NO_GRAVITY the offsets count from the window's top-left, so the popup is centred
		// across the display and its top sits halfway down the bar.
		popupWindow.showAtLocation(v_base, Gravity.NO_GRAVITY,  offsetX,  position_y);
		
		final LinearLayout ll_ld = (LinearLayout) contentView.findViewById(R.id.ll_ld);
		ll_ld.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				top_title.setText("领导工作日志");
				tabHost.setCurrentTabByTag("0");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		final LinearLayout ll_swb = (LinearLayout) contentView.findViewById(R.id.ll_swb);
		ll_swb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				top_title.setText(LogStaticParam.deptName);
				tabHost.setCurrentTabByTag("1");			
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		
		
	}
	/**
	 * Handles the same two popup items by view id as the listeners in showPopupWindow. Any other
	 * id only dismisses the popup, if one was shown.
	 */
	public void OnclickTestListener(View paramView) {
		switch (paramView.getId()) {
		case R.id.ll_ld:
			top_title.setText("领导工作日志");
			tabHost.setCurrentTabByTag("0");
			break;
		case R.id.ll_swb:
			top_title.setText(LogStaticParam.deptName);
			tabHost.setCurrentTabByTag("1");
			break;
		
		default:
			break;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
