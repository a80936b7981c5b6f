/*
 * Shows leave requests as two activities embedded in a TabHost: all requests under tag "0" and the
 * user's own requests under tag "1". A LocalActivityManager created in onCreateView hosts them,
 * and the fragment forwards its resume, pause and destroy calls to it. Tapping the title opens a
 * popup whose entries switch tabs by tag and rename the title. The add button starts
 * LeaveAddActivity.
 */
package com.zenvilix.byoa.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.LeaveAddActivity;
import com.zenvilix.byoa.newlog.LeaveAllListActivity;
import com.zenvilix.byoa.newlog.PersonalLeaveListActivity;

public class LeaveSendFragment extends BaseFragment {
	int year;
	int month;
	int day;
	private TextView top_title;
	TabHost tabHost;
	TabWidget tabWidget;
	/**
	 * Hosts the two embedded list activities; it is created in onCreateView and driven by the
	 * lifecycle overrides below.
	 */
	LocalActivityManager localActivityManager;
	private TextView tv_add;
	private PopupWindow popupWindow;
	private ImageButton back_btn;
	private ImageButton ib_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.leave_main, container, false);
		findTabView();
		// Runs before tabHost.setup, so tabHost and the title views must already be bound from the
		// inflated layout.
		initView();

		localActivityManager = new LocalActivityManager(getActivity(), true);
		// The saved state is passed on so the embedded activities can restore theirs before any
		// tab is added.
		localActivityManager.dispatchCreate(savedInstanceState);

		tabHost.setup(localActivityManager);

		Resources r = getResources();

		Intent i = new Intent();
		i.setClass(getActivity(), LeaveAllListActivity.class);
		// Tag "0" is the key the popup's first entry selects; "1" below belongs to the second
		// entry.
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0", r.getDrawable(R.drawable.ic_launcher)).setContent(i));
		Intent i1 = new Intent();
		i1.setClass(getActivity(), PersonalLeaveListActivity.class);

		TabHost.TabSpec spec1 = tabHost.newTabSpec("1");
		spec1.setIndicator("1", r.getDrawable(R.drawable.ic_launcher));
		spec1.setContent(i1);
		tabHost.addTab(spec1);

		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resumes the embedded activities together with the fragment.
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the embedded activities, passing whether the host activity is finishing.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the embedded tab activities along with the view that hosts them.
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	public void findTabView() {
		// TabHost looks for these android.R ids, so the layout must use them for the tabs and
		// host.
		tabHost = (TabHost) mMainView.findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) mMainView.findViewById(android.R.id.tabs);
	}

	private void initView() {

		top_title = (TextView) mMainView.findViewById(R.id.top_title);
		// Matches tab "0", the one shown first.
		top_title.setText("所有申请");

		top_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}

		});
		tv_add = (TextView) mMainView.findViewById(R.id.tv_add);
		// Shown as on LeaveCheckFragment: for users who approve no leave it is the way to apply.
		tv_add.setVisibility(View.VISIBLE);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i2 = new Intent();
				i2.setClass(getActivity(), LeaveAddActivity.class);
				startActivity(i2);
			}
		});
	}

	/**
	 * Same menu pattern as the check fragment but with the sender layout and two entries. A new
	 * popup is made per tap, and the listeners close this local one.
	 */
	private void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.sender_popwindow, null);
		PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		// Needed together with outside touchable so that tapping outside dismisses the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		//获取parent 的布局，本例中，即需要知道view 所在的 linearLayout 的屏幕中的位置。
		View v_base = mMainView.findViewById(R.id.rl_top); 
		int [] screen_pos = new int[2];
		v_base.getLocationOnScreen(screen_pos);
		Rect anchor_rect = new Rect(screen_pos[0], screen_pos[1],
				screen_pos[0] + v_base.getWidth(),
				screen_pos[1] + v_base.getHeight());

		// 设定contentView的大小
		contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager wm = getActivity().getWindowManager();
		int screen_width = wm.getDefaultDisplay().getWidth();
		contentView.getMeasuredHeight();

		//y轴偏移量，表示contentView与锚部件的y坐标轴的距离
		int yOffsetValue = anchor_rect.height() / 2 ;

		//x轴偏移量，屏幕宽度与contentView宽度之差的一半（px）
		int offsetX = (screen_width - contentView.getMeasuredWidth())/ 2 ; 

		// y = bottom - height/2 places the popup at the bar's middle. For a bar at 50 px of height
		// 96 that is 98. x is half the pixel difference between screen and popup widths.
		popupWindow.showAtLocation(v_base, Gravity.NO_GRAVITY, 
				offsetX, //x 轴偏移量 ，负值向左偏移，正值向右偏移
				anchor_rect.bottom - yOffsetValue);  //y轴偏移量，负值向上偏移，正值向下偏移


		LinearLayout ll_r = (LinearLayout)contentView.findViewById(R.id.ll_r);
		// Returns to the all-requests tab and restores its title.
		ll_r.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				top_title.setText("所有申请");
				tabHost.setCurrentTabByTag("0");
				if (popupWindow != null){
					popupWindow.dismiss();
				}
			}});
		LinearLayout ll_z = (LinearLayout)contentView.findViewById(R.id.ll_z);
		ll_z.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// Points to tab "1", which holds PersonalLeaveListActivity, and shows the matching
				// title.
				top_title.setText("我的申请");
				tabHost.setCurrentTabByTag("1");

				if (popupWindow != null){
					popupWindow.dismiss();
				}
			}});
	}
}
