/*
 * Shows a file-search screen built on the shared common_tabhost layout, with a single tab that
 * embeds the FileTabWidget activity. The tab strip is made invisible, so only the embedded
 * activity is seen. The activity registers with ExitApplication, hides the personnel-search and
 * refresh buttons from the layout, and finishes when back is pressed.
 */
package com.zenvilix.byoa.file;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.ExitApplication;

public class FileActivity extends TabActivity{
	TabHost tabHost;
    public static FileActivity instance = null;
	ImageButton mIB;
	TextView mTV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.common_tabhost);
		findViewById(R.id.serch_personnel).setVisibility(View.GONE);
		
		initTabWidget();
		TextView title = ((TextView) findViewById(R.id.top_title));
		title.setText("文件查询");
		// 返回主界面
		ImageButton mBack = (ImageButton) findViewById(R.id.back_btn);
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FileActivity.this.finish();
			}
		});
		ImageButton mRefresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		mRefresh.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	private void initTabWidget() {
		tabHost = getTabHost();
		// The tab tag is the first argument turned into text, so this tab gets tag "0", which the
		// next line selects.
		setIndicator(0, "文件查询", new Intent(this, FileTabWidget.class));
		tabHost.setCurrentTabByTag("0");
		tabHost.getTabWidget().setVisibility(View.INVISIBLE);
	}
	
	/**
	 * drawableId serves only as the tab's tag, and labelId is the literal text placed in the
	 * indicator inflated from bar_tab_widget.
	 */
	private void setIndicator(int drawableId, String labelId, Intent intent) {
		View indicatorView = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.bar_tab_widget, null);
		((TextView) indicatorView.findViewById(R.id.bar_tv)).setText(labelId);
		TabSpec spec = tabHost.newTabSpec(String.valueOf(drawableId))
				.setIndicator(indicatorView).setContent(intent);
		tabHost.addTab(spec);
	}
	
}
