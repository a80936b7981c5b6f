/*
 * Shows a title bar whose text opens a drop-down popup, above two tabs that switch between log
 * screens. onCreate sets the layout, builds the popup and wires the title in initView, then adds
 * the tabs in initTabWidget. Choosing a popup row goes through OnclickTestListener, which sets the
 * title, selects the matching tab by tag and closes the popup.
 */
package com.zenvilix.byoa.newlog;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;

@SuppressLint("NewApi")
public class LogMainActivity extends TabActivity
{
	private TabHost tabHost;
	private PopupWindow lPopupWindow = null;
	private TextView top_title = null;
	private ImageButton ib_add = null;
	private ImageButton ib_set = null;
	private View mRootView = null;
	LayoutInflater mInflater = null;
	public static LogMainActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which the platform enforces
		// by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.documentinfo);
		initView();
		// getTabHost looks up the TabHost in the content view set above, so the tabs can only be
		// added after setContentView.
		initTabWidget();
	}

	private void initView()
	{
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mRootView = mInflater.inflate(R.layout.log_popwindow, null);
		// The popup layout is the popup window's content, so top_title below is looked up in the
		// activity's content view.
		TextView tv_swb = (TextView) mRootView.findViewById(R.id.tv_swb);
		// The popup shows the department name from LogStaticParam, the same text the title takes
		// when tab "1" is chosen.
		tv_swb.setText(LogStaticParam.deptName);

		lPopupWindow = new PopupWindow(mRootView);
		lPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		lPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		lPopupWindow.setTouchable(true);
		lPopupWindow.setOutsideTouchable(true);
		lPopupWindow.setFocusable(true);
		// A non-null background lets touches outside the popup and the Back key close it.
		lPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		lPopupWindow.update();
		lPopupWindow.getContentView().setFocusableInTouchMode(true);
		lPopupWindow.getContentView().setFocusable(true);
		// 给这个pop弹出窗口添加动画
		lPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		lPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (lPopupWindow != null)
					lPopupWindow.dismiss();
			}
		});
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				OnPopwindow();
			}
		});
		top_title.setText("领导工作日志");

	}

	private void initTabWidget()
	{
		Intent logfIntent = new Intent();
		logfIntent.setClass(this, LogfActivity.class);
		Intent intent = new Intent();
		intent.setClass(this, LogsActivity.class);
		this.tabHost = getTabHost();
		setIndicator(0, logfIntent);
		setIndicator(1, intent);
		// Tag "0" is the LogfActivity tab, because setIndicator tags each tab with its index as a
		// string.
		tabHost.setCurrentTabByTag("0");
	}

	private void setIndicator(int index, Intent content)
	{
		// The indicator is inflated with the grandparent activity as context, so this activity
		// must be nested two levels deep or getParent() returns null and this throws.
		View view = LayoutInflater.from(getParent().getParent()).inflate(
				R.layout.documentinfo, null);
		TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(String.valueOf(index))
				.setIndicator(view).setContent(content);
		this.tabHost.addTab(tabSpec);
	}

	private void OnPopwindow()
	{
		if (lPopupWindow != null)
		{
			int[] location = new int[2];
			View lView = findViewById(R.id.top_title);
			if (lView != null)
				lView.getLocationOnScreen(location);
			lPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			// Anchors the popup directly below the title view with no offset.
			lPopupWindow.showAsDropDown(lView, 0, 0);
		}
	}

	public void OnclickTestListener(View view)
	{
		// Any id other than ll_ld and ll_swb changes neither the title nor the tab but still
		// closes the popup.
		switch (view.getId())
		{
		case R.id.ll_ld:
			top_title.setText("领导工作日志");
			tabHost.setCurrentTabByTag("0");

			break;
		case R.id.ll_swb:
			top_title.setText(LogStaticParam.deptName);
			tabHost.setCurrentTabByTag("1");
			break;
		}
		if (lPopupWindow != null)
		{
			lPopupWindow.dismiss();
		}
	}
}
