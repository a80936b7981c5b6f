/*
 * Shows staff work logs as four tabs, each backed by an embedded activity that a
 * LocalActivityManager starts from an intent, and passes the fragment's resume, pause and view
 * destruction on to that manager. The query month, the chosen person and the add-button switch
 * live in static fields of LogStaticParam, which the tab activities share. onCreateView sets the
 * query month, looks up the views and only then builds the tabs, because tab setup needs the
 * TabHost found first. Tapping the title opens a centred menu that switches tabs. The settings
 * button opens a dropdown that picks a month, picks a person or opens another screen.
 */
package com.zenvilix.byoa.fragment;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.LogPersonsAddActivity;
import com.zenvilix.byoa.newlog.LogPersonsReaddActivity;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.newlog.LogUserListActivity;
import com.zenvilix.byoa.newlog.LogUserMonthActivity;
import com.zenvilix.byoa.newlog.LogUserWeekActivity;
import com.zenvilix.byoa.newlog.LogUserWeekSuActivity;
import com.zenvilix.byoa.view.DoubleDatePickerDialog;

/**
 * 查看员工工作日志
 */
public class PersonsFragment extends BaseFragment {

	private ImageButton ib_set;
	private TextView top_title;
	private TextView tv_add;
	LocalActivityManager localActivityManager;
	TabHost tabHost;
	TabWidget tabWidget;

	/**
	 * Query period copied from LogStaticParam; setDate always sets day to 1.
	 */
	int year;
	int month;
	int day;

	/**
	 * 赋值查询时间
	 */
	private void setDate() {
		// Reads the shared year and month and writes LOG_P_TIME as year, dash, two-digit month, so
		// month 3 gives "-03" and month 11 gives "-11".
		year = LogStaticParam.LOG_YEAR;
		month = LogStaticParam.LOG_MONTH;
		day = 1;
		LogStaticParam.LOG_P_TIME = String.valueOf(year) + "-"
				+ (month < 10 ? "0" + month : month);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mMainView must be set before findTabView and initView, since both search inside it.
		mMainView = inflater.inflate(R.layout.log_ps, container, false);

		// 初始化查询时间
		setDate();

		findTabView();
		initView();

		// 加载四个TABVIEW页面
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);
		Resources res = getResources();

		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), LogUserListActivity.class);
		// Tags "0" to "3" are matched by the string tags used in showPopupWindow and by the
		// refresh logic in showLeftPopupWindow, so renaming a tag here breaks those switches.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0",
				res.getDrawable(R.drawable.ic_launcher)).setContent(intent1));

		Intent intent2 = new Intent();
		intent2.setClass(getActivity(), LogUserWeekActivity.class);
		TabSpec tabSpec2 = tabHost.newTabSpec("1");
		tabSpec2.setIndicator("1", res.getDrawable(R.drawable.ic_launcher));
		tabSpec2.setContent(intent2);
		tabHost.addTab(tabSpec2);

		Intent intent3 = new Intent();
		intent3.setClass(getActivity(), LogUserWeekSuActivity.class);
		TabSpec tabSpec3 = tabHost.newTabSpec("2");
		tabSpec3.setIndicator("2", res.getDrawable(R.drawable.ic_launcher));
		tabSpec3.setContent(intent3);
		tabHost.addTab(tabSpec3);

		Intent intent4 = new Intent();
		intent4.setClass(getActivity(), LogUserMonthActivity.class);
		TabSpec tabSpec4 = tabHost.newTabSpec("3");
		tabSpec4.setIndicator("3", res.getDrawable(R.drawable.ic_launcher));
		tabSpec4.setContent(intent4);
		tabHost.addTab(tabSpec4);

		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Embedded tab activities only get lifecycle calls through the manager, so each fragment
		// callback forwards to it.
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes whether the host activity is finishing, so the manager can tell a final pause
		// from a temporary one.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new manager is built on every onCreateView, so the old one's activities are destroyed
		// together with the view.
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	public void findTabView() {
		// TabHost requires these framework ids for its host and tab strip.
		tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) mMainView.findViewById(android.R.id.tabs);
	}

	private void initView() {
		top_title = (TextView) mMainView.findViewById(R.id.top_title);
		top_title.setText("工作日志");
		top_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});

		tv_add = (TextView) mMainView.findViewById(R.id.tv_add);
		// DAILY_WRITE is read once when the view is built: 0 hides the add button and any other
		// value shows it.
		if (LogStaticParam.DAILY_WRITE == 0) {
			tv_add.setVisibility(View.GONE);
		} else {
			tv_add.setVisibility(View.VISIBLE);
		}
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LogPersonsAddActivity.class);
				startActivity(intent);
			}
		});

		ib_set = (ImageButton) mMainView.findViewById(R.id.ib_set);
		ib_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLeftPopupWindow(v);
			}
		});
	}

	/**
	 * 显示pop选项
	 */
	private void showPopupWindow(View view) {

		// 获取自定义布局文件pop
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.person_popwindow, null);
		// 创建PopupWindow实例
		final PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Setting a non-null background together with outside-touchable lets a tap outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		View v_base = (View) mMainView.findViewById(R.id.rl_top);
		int[] screen_pos = new int[2];
		v_base.getLocationOnScreen(screen_pos);
		// Screen rectangle of the top bar, used to place the menu relative to it.
		Rect anchor_rect = new Rect(screen_pos[0], screen_pos[1], screen_pos[0]
				+ v_base.getWidth(), screen_pos[1] + v_base.getHeight());
		// Measuring before the popup is shown gives the content width that the centring needs.
		popView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WindowManager windowManager = getActivity().getWindowManager();
		int screenW = windowManager.getDefaultDisplay().getWidth();
		int popupHeight = popView.getMeasuredHeight();
		int contentViewWidth = popView.getMeasuredWidth();
		// Centres the popup horizontally; for example, a 1080-pixel screen and a 400-pixel popup
		// give offsetX 340.
		int offsetX = (screenW - contentViewWidth) / 2;
		// Puts the popup's top at the bar's vertical middle; a bar at y=50 that is 100 pixels tall
		// gives 150 - 50 = 100.
		int offsetY = anchor_rect.bottom - anchor_rect.height() / 2;

		popupWindow.showAtLocation(v_base, Gravity.NO_GRAVITY, offsetX, offsetY);

		// Each menu row sets the matching title, selects its tab by tag and closes the menu.
		LinearLayout ll_r = (LinearLayout) popView.findViewById(R.id.ll_r);
		ll_r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				top_title.setText("工作日志");
				tabHost.setCurrentTabByTag("0");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		LinearLayout ll_z = (LinearLayout) popView.findViewById(R.id.ll_z);
		ll_z.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				top_title.setText("周计划");
				tabHost.setCurrentTabByTag("1");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		LinearLayout ll_y = (LinearLayout) popView.findViewById(R.id.ll_y);
		ll_y.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				top_title.setText("单位周总结");
				tabHost.setCurrentTabByTag("2");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		LinearLayout ll_m = (LinearLayout) popView.findViewById(R.id.ll_m);
		ll_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				top_title.setText("月计划");
				tabHost.setCurrentTabByTag("3");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	private void showLeftPopupWindow(View anchorView) {
		// 获取自定义布局文件pop
		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.persons_popwindow, null);
		// 创建PopupWindow实例
		final PopupWindow popupWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// Drops the menu below the settings button, moved 10 pixels left and 10 pixels down.
		popupWindow.showAsDropDown(anchorView, -10, 10);

		LinearLayout ll_t = (LinearLayout) popView.findViewById(R.id.ll_t);
		ll_t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker opens on the shared year and month; LOG_MONTH - 1 converts the stored
				// 1-based month to the picker's 0-based month, and the day is fixed at 10.
				DoubleDatePickerDialog doubleDatePickerDialog = new DoubleDatePickerDialog(
						getActivity(),
						0,
						new DoubleDatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(
									DatePicker startDatePicker, int startYear,
									int startMonthOfYear, int startDayOfMonth) {

								// startMonthOfYear is 0-based, so picking index 8 gives 9 and the
								// text "09".
								LogStaticParam.LOG_P_TIME = String
										.valueOf(startYear)
										+ "-"
										+ (startMonthOfYear + 1 < 10 ? "0"
												+ (startMonthOfYear + 1)
												: (startMonthOfYear + 1));
								System.out.println("选择时间:"
										+ LogStaticParam.LOG_P_TIME);

								// Stores the picked period for the tab activities to read when
								// they are shown again.
								LogStaticParam.LOG_YEAR = startYear;
								LogStaticParam.LOG_MONTH = startMonthOfYear + 1;

								PersonsFragment.this.year = startYear;
								PersonsFragment.this.month = startMonthOfYear;

								// 切换到其他页再切回当前页，刷新当前页
								String tabTag = tabHost.getCurrentTabTag();
								if (tabTag.equals("0")) {
									tabHost.setCurrentTabByTag("1");
								} else if (tabTag.equals("1")) {
									tabHost.setCurrentTabByTag("0");
								} else {
									tabHost.setCurrentTabByTag("0");
								}
								tabHost.setCurrentTabByTag(tabTag);

							}
						}, LogStaticParam.LOG_YEAR,
						LogStaticParam.LOG_MONTH - 1, 10, false);

				// The dialog opens in its own window, so the menu can be dismissed right after it.
				doubleDatePickerDialog.show();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		LinearLayout ll_p = (LinearLayout) popView.findViewById(R.id.ll_p);
		ll_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("选择人员");
				// Takes a snapshot of the names, so the list index `which` and PERSONS_NAME_LIST
				// refer to the same order while the dialog is open.
				final String[] array = LogStaticParam.PERSONS_NAME_LIST
						.toArray(new String[LogStaticParam.PERSONS_NAME_LIST
								.size()]);
				builder.setItems(array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogStaticParam.userName = LogStaticParam.PERSONS_NAME_LIST
								.get(which);
						// The id is looked up by name, so two people with the same name resolve to
						// one id, and a name missing from the map yields null.
						LogStaticParam.USER_PORT_ID = LogStaticParam.PERSONS_MAP
								.get(LogStaticParam.userName);

						// 切换到其他页再切回当前页，刷新当前页
						String tabTag = tabHost.getCurrentTabTag();
						if (tabTag.equals("0")) {
							tabHost.setCurrentTabByTag("1");
						} else if (tabTag.equals("1")) {
							tabHost.setCurrentTabByTag("0");
						} else {
							tabHost.setCurrentTabByTag("0");
						}
						tabHost.setCurrentTabByTag(tabTag);
					}
				});
				builder.show();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		LinearLayout ll_a = (LinearLayout) popView.findViewById(R.id.ll_a);
		ll_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens LogPersonsReaddActivity over the host; no tab or shared field changes
				// here.
				Intent intent = new Intent();
				intent.setClass(getActivity(), LogPersonsReaddActivity.class);
				startActivity(intent);
			}
		});
	}

}
