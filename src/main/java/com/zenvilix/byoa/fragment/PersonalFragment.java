/*
 * Shows a user's own log entries in four activity-backed tabs tagged "0" to "3", which are
 * switched from a popup opened by the title. A second popup picks the log month and opens the
 * back-fill screen. onCreateView first copies the year and month held in LogStaticParam into
 * LOG_P_TIME and the year and month fields. It then looks up the views, binds a
 * LocalActivityManager to the TabHost and adds the tabs; resume, pause and view-destroy are
 * forwarded to that manager. Static flags in LogStaticParam decide whether the add button shows
 * and which of two activities each button starts. Picking a month rewrites the shared static
 * period and reloads the visible tab.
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.LogAddActivity;
import com.zenvilix.byoa.newlog.LogPersonsAddActivity;
import com.zenvilix.byoa.newlog.LogPersonsReaddActivity;
import com.zenvilix.byoa.newlog.LogReaddActivity;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.newlog.LogUserListActivity;
import com.zenvilix.byoa.newlog.LogUserMonthActivity;
import com.zenvilix.byoa.newlog.LogUserWeekActivity;
import com.zenvilix.byoa.newlog.LogUserWeekSuActivity;
import com.zenvilix.byoa.view.DoubleDatePickerDialog;

public class PersonalFragment extends BaseFragment {
	TabHost tabHost;
	private TextView top_title;
	TabWidget tabWidget;
	LocalActivityManager localActivityManager;
	private ImageButton back_btn;
	private ImageButton ib_set;
	private PopupWindow popupWindow;
	private ImageButton ib_date;
	private TextView tv_add;
	/**
	 * These mirror the chosen period: setDate fills all three, and onDateSet updates year and
	 * month.
	 */
	int year;
	int month;
	int day;
	
	/**
	 * Builds LOG_P_TIME as the year, a dash and the month padded to two digits. Month 3 gives
	 * "-03" and month 11 gives "-11". The day is always reset to 1.
	 */
	private void setDate() {
		year = LogStaticParam.LOG_YEAR;
		month = LogStaticParam.LOG_MONTH;
		day = 1;
		LogStaticParam.LOG_P_TIME = String.valueOf(year) + "-"
				+ String.valueOf((month < 10) ? "0" + month : month);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.log_ps, container, false);
		// Runs before any tab is added, so LOG_P_TIME already reflects LOG_YEAR and LOG_MONTH when
		// the first tab activity starts.
		setDate();
		findTabView();
		initView();
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(savedInstanceState);
		// The manager must be bound before the Intent-backed tabs below are added, or TabHost
		// rejects them.
		tabHost.setup(localActivityManager);

		Resources localResources = getResources();
		// 日志
		Intent localIntent1 = new Intent();
		localIntent1.setClass(getActivity(), LogUserListActivity.class);
		// These tags are the strings the popups select by. The first tab added becomes the current
		// one.
		tabHost.addTab(tabHost
				.newTabSpec("0")
				.setIndicator("0",
						localResources.getDrawable(R.drawable.ic_launcher))
				.setContent(localIntent1));

		// 周计划
		Intent localIntent2 = new Intent();
		localIntent2.setClass(getActivity(), LogUserWeekActivity.class);
		TabHost.TabSpec localTabSpec2 = tabHost.newTabSpec("1");
		localTabSpec2.setIndicator("1",
				localResources.getDrawable(R.drawable.ic_launcher));
		localTabSpec2.setContent(localIntent2);
		tabHost.addTab(localTabSpec2);

		// 单位周总结
		Intent localIntent3 = new Intent();
		localIntent3.setClass(getActivity(), LogUserWeekSuActivity.class);
		TabHost.TabSpec localTabSpec3 = tabHost.newTabSpec("2");
		localTabSpec3.setIndicator("2",
				localResources.getDrawable(R.drawable.ic_launcher));
		localTabSpec3.setContent(localIntent3);
		tabHost.addTab(localTabSpec3);
		
		// 月计划
		Intent localIntent4 = new Intent();
		localIntent4.setClass(getActivity(), LogUserMonthActivity.class);
		TabHost.TabSpec localTabSpec4 = tabHost.newTabSpec("3");
		localTabSpec4.setIndicator("3",
				localResources.getDrawable(R.drawable.ic_launcher));
		localTabSpec4.setContent(localIntent4);
		tabHost.addTab(localTabSpec4);
		
		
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
		top_title.setText("工作日志");
		top_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		
		tv_add = (TextView) mMainView.findViewById(R.id.tv_add);
		// The add button is hidden when DAILY_WRITE is 0 and shown for any other value.
		if(LogStaticParam.DAILY_WRITE==0){
			tv_add.setVisibility(View.GONE);
		}else{
			tv_add.setVisibility(View.VISIBLE);
		}
		tv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();	
				// When RMP_RIGHT is 1 the button starts LogPersonsAddActivity; any other value
				// starts LogAddActivity.
				if(LogStaticParam.RMP_RIGHT==1){
					intent.setClass(getActivity(), LogPersonsAddActivity.class);
				}else{
					intent.setClass(getActivity(), LogAddActivity.class);
				}							
				startActivity(intent);
			}
		});
		
		ib_set = (ImageButton) mMainView.findViewById(R.id.ib_set);
		// Like PersonsFragment, the button opens the menu with the month picker and the
		// back-fill screen.
		ib_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLeftPopupWindow(arg0);
			}
		});
		
	}

	private void showPopupWindow(View anchor_view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.person_popwindow, null);
		// This is a local popup captured by the item listeners below. The popupWindow field is
		// left untouched.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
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
				
		// Same centring as MainFragment. A 1080 px display and a 300 px popup give 390 px.
		int offsetX = (width - contentViewWidth)/2;

		// This is halfway down the rl_top bar: a top of 50 and a height of 100 give 150 - 50 =
		// 100. The horizontal offset centres the popup across the display.
		int position_y = anchor_rect.bottom - anchor_rect.height() / 2;
		
		popupWindow.showAtLocation(v_base, Gravity.NO_GRAVITY, offsetX, position_y);
		

		final LinearLayout ll_r = (LinearLayout) contentView.findViewById(R.id.ll_r);
		ll_r.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each item sets the title that matches its tab, selects that tab by tag, and then
				// dismisses the popup.
				top_title.setText("工作日志");
				tabHost.setCurrentTabByTag("0");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		final LinearLayout ll_z = (LinearLayout) contentView.findViewById(R.id.ll_z);
		ll_z.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				top_title.setText("周计划");
				tabHost.setCurrentTabByTag("1");			
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		final LinearLayout ll_y= (LinearLayout) contentView.findViewById(R.id.ll_y);
		ll_y.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				top_title.setText("单位周总结");
				tabHost.setCurrentTabByTag("2");			
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		LinearLayout ll_m = (LinearLayout) contentView.findViewById(R.id.ll_m);
		ll_m.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				top_title.setText("月计划");
				tabHost.setCurrentTabByTag("3");			
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}
	
	private void showLeftPopupWindow(View anchor_view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.persons_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Drops down from the tapped settings button, shifted 10 px left and 10 px down.
		popupWindow.showAsDropDown(anchor_view, -10, 10);

			
		LinearLayout ll_t = (LinearLayout) contentView
				.findViewById(R.id.ll_t);
		ll_t.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The dialog opens on LOG_MONTH - 1 because DatePicker months are zero-based. The
				// initial day is fixed at 10.
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(
						getActivity(),
						0,
						new DoubleDatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker startDatePicker,
									int startYear, int startMonthOfYear,
									int startDayOfMonth) {
								// Picker month 8 becomes 9 and is padded to "09"; picker month 11
								// becomes "12".
								LogStaticParam.LOG_P_TIME = String.valueOf(startYear)
										+ "-"
										+ String.valueOf((startMonthOfYear + 1) < 10 ? "0"
												+ (startMonthOfYear + 1)
												: (startMonthOfYear + 1));
								
								System.out.println("选择时间:"+LogStaticParam.LOG_P_TIME);
								// LOG_MONTH keeps the one-based month, while the month field is
								// given the picker's zero-based value.
								LogStaticParam.LOG_YEAR=startYear;
								LogStaticParam.LOG_MONTH=(startMonthOfYear + 1);
								year=startYear;
								month=startMonthOfYear;
								
								// The current tab is switched away and back so it reloads for the
								// new month.
								String ts_tag=tabHost.getCurrentTabTag();
								
								// Selecting the tab that is already current does nothing, so the
								// code detours to another tab first. Tag "0" goes via "1", and
								// every other tag goes via "0". This way the final call re-selects
								// the original tab and it reloads.
								if(ts_tag.equals("0")){
									tabHost.setCurrentTabByTag("1");
								}else if(ts_tag.equals("1")){
									tabHost.setCurrentTabByTag("0");
								}else{
									tabHost.setCurrentTabByTag("0");
								} 									
									tabHost.setCurrentTabByTag(ts_tag);
							}
						}, LogStaticParam.LOG_YEAR, LogStaticParam.LOG_MONTH - 1, 10, false);
				dialog.show();	
				// The menu closes as soon as the dialog appears. The chosen month is applied
				// later, in onDateSet.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		
		((LinearLayout) contentView.findViewById(R.id.ll_p))
		.setVisibility(View.GONE);
		
		LinearLayout ll_a = (LinearLayout) contentView
				.findViewById(R.id.ll_a);
		ll_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				Intent intent = new Intent();	
				// Uses the same RMP_RIGHT rule as the add button, choosing LogPersonsReaddActivity
				// for 1 and LogReaddActivity otherwise.
				if(LogStaticParam.RMP_RIGHT==1){
					intent.setClass(getActivity(), LogPersonsReaddActivity.class);
				}else{
					intent.setClass(getActivity(), LogReaddActivity.class);
				}					
						
				startActivity(intent);
			}
		});
	}
}
