/*
 * Hosts the internal-messages screen as a two-tab TabActivity: tab "0" opens MsgRecentActivity for
 * recent conversations and tab "1" opens PersonnelManagementAct to start one. onCreate registers
 * the activity with ExitApplication, sets the msg_tabhost layout, builds the tabs, then titles the
 * top bar, wires its back button to finish() and hides the refresh button. showNotification builds
 * a status-bar notification whose tap reopens this activity.
 */
package com.zenvilix.byoa.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.person.PersonnelManagementAct;
import com.zenvilix.common.ExitApplication;

@SuppressWarnings("deprecation")
public class MsgActivity extends TabActivity {
	public Intent recentIntent;
	public Intent personIntent;
	public static String myInfo;

	private TabHost tabHost;
	private RadioGroup radioGroup;
	TextView mTV;
	ImageButton mIB;

	private static final String RECENT = "最近会话";
	private static final String DEPART = "发起会话";

	private void initTabWidget() {
		this.tabHost = this.getTabHost();
		setIndicator(R.drawable.bar_msg_recent, 0, RECENT, new Intent(this,
				MsgRecentActivity.class));
		setIndicator(R.drawable.bar_msg_depart, 1, DEPART, new Intent(this,
				PersonnelManagementAct.class));
		// Tags are the index strings made by setIndicator, so "0" selects the recent-conversations
		// tab.
		tabHost.setCurrentTabByTag("0");
	}

	/**
	 * Builds a tab from an icon resource (paramInt1), an index used as its tag (paramInt2), a
	 * label and the intent the tab launches as its content.
	 */
	private void setIndicator(int paramInt1, int paramInt2,
			String paramString, Intent paramIntent) {
		// The indicator is inflated with the TabHost's context from bar_tab_widget and shows the
		// icon and label.
		View localView = LayoutInflater.from(this.tabHost.getContext()).inflate(
				R.layout.bar_tab_widget, null);
		((ImageView) localView.findViewById(R.id.bar_iv))
				.setImageResource(paramInt1);
		((TextView) localView.findViewById(R.id.bar_tv)).setText(paramString);
		TabHost.TabSpec localTabSpec = this.tabHost.newTabSpec(
				String.valueOf(paramInt2)).setIndicator(localView);
		localTabSpec.setContent(paramIntent);
		this.tabHost.addTab(localTabSpec);
	}

	private void showNotification() {
		// 获取一个通知管理器
		NotificationManager m = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(MsgActivity.this);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("宝应移动办公");
		builder.setContentTitle("宝应移动办行");
		builder.setContentText("BYMOA 正在运行");
		builder.setWhen(System.currentTimeMillis());
		// 设置默认声音和震动
		builder.setDefaults(Notification.DEFAULT_ALL);
		// 设置点击消失
		builder.setAutoCancel(true);

		// Tapping the notification starts MsgActivity, and setAutoCancel removes the notification
		// after that tap.
		Intent notificationIntent = new Intent(MsgActivity.this,
				MsgActivity.class);

		// Request code 0 and no flags, so repeated calls get the matching existing PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(
				MsgActivity.this, 0, notificationIntent, 0);

		builder.setContentIntent(contentIntent);
		Notification n = builder.build();
		int noticeId = 0x7c;
		// Posting under a fixed id replaces any earlier notification from this method instead of
		// adding another.
		m.notify(noticeId, n);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加入activity到Activity栈中
		ExitApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.msg_tabhost);
		initTabWidget();
		TextView top_tv = (TextView) (this.findViewById(R.id.top_title));
		top_tv.setText("内部短信");
		// The top bar's back button only finishes this activity.
		ImageButton top_back_ib = (ImageButton) (this.findViewById(R.id.back_btn));
		top_back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageButton)this.findViewById(R.id.top_nav_ib_refresh)).setVisibility(View.INVISIBLE);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
