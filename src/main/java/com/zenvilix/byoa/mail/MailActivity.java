package com.zenvilix.byoa.mail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.ExitApplication;

/**
 * Two-tab mail screen. Tabs are tagged "0" and "1" and both host MailTabWidget. The tag of the
 * current tab is passed on to the search screen.
 */
public class MailActivity extends TabActivity implements OnClickListener{
	private static final String UNREAD = "待收邮件";
	private static final String READED = "已收邮件";
	TabHost tabHost;
	TextView mTV;
	ImageButton mIB;
	public static MailActivity instance = null;;
	
	private EditText searchEdit;

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The static reference lets the back-button listener finish this screen. Each new onCreate
		// overwrites it.
		instance=this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.common_tabhost);
		initTabWidget();
		
		((TextView) findViewById(R.id.top_title)).setText("政务邮件");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				instance.finish();
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Refresh switches to the other tab and back to the current one. This depends on
				// the tags being exactly "0" and "1".
				if(tabHost.getCurrentTabTag().equals("0")){
					tabHost.setCurrentTabByTag("1");
					tabHost.setCurrentTabByTag("0");
				}else{
					tabHost.setCurrentTabByTag("0");
					tabHost.setCurrentTabByTag("1");
				}
			}
		});
		
		
		
		searchEdit = (EditText) findViewById(R.id.listview_searchedit);
		//设置点击查询事件
		searchEdit.setOnClickListener(this);
	}
	private void initTabWidget() {
		tabHost = this.getTabHost();			
		// The order of these calls fixes the tags. The first tab gets "0" and the second gets "1".
		setIndicator(R.drawable.bar_mail_unread, 0, "待收邮件",new Intent(this, MailTabWidget.class));	
		setIndicator(R.drawable.bar_mail_readed, 1, "已收邮件",new Intent(this, MailTabWidget.class));	
		// The screen always opens on the first tab.
		tabHost.setCurrentTabByTag("0");
	}
	private void setIndicator(int icon, int id, String spec, Intent content) {
		View localView = LayoutInflater.from(this.tabHost.getContext()).inflate(R.layout.bar_tab_widget, null);
		((ImageView) localView.findViewById(R.id.bar_iv)).setImageResource(icon);
		((TextView) localView.findViewById(R.id.bar_tv)).setText(spec);
		// The tab tag is the numeric id as text, so id 1 becomes tag "1".
		String str = String.valueOf(id);
		TabHost.TabSpec localTabSpec = this.tabHost.newTabSpec(str).setIndicator(localView).setContent(content);
		this.tabHost.addTab(localTabSpec);
	}
	
	/**
	 * 设置查询事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.listview_searchedit:
			Intent localIntent = new Intent(this, MailListSearch.class);
			Bundle bundle = new Bundle();
			// The search screen receives "0" or "1" so it knows which tab it was opened from.
			bundle.putString("currentTabTag", tabHost.getCurrentTabTag());
			localIntent.putExtras(bundle);
			startActivity(localIntent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}
	
}
