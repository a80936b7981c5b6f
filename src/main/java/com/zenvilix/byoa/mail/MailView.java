/*
 * Shows one mail in a tab host: a details tab is always added, and an attachments tab only when
 * the hasAttach extra is true. Each tab is a child activity that gets a copy of this activity's
 * extras. When the status extra is "0", onCreate starts a LoadDataTask that sends a receipt over
 * SOAP in the background. The task shows a progress dialog before the call, alerts on any result
 * other than "0", and then dismisses the dialog; onDestroy hands the task and the dialog to
 * DialogUtil.release.
 */
package com.zenvilix.byoa.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MailView extends TabActivity {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute; it stays null when no receipt task
	 * runs, and is passed on as it is in onDestroy.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Set only when status is "0", otherwise still null when onDestroy passes it to
	 * DialogUtil.release.
	 */
	private LoadDataTask loadDataTask;
	
	/**
	 * Taken from StaticParam.PUSH_MAIL_ID, not from the extras, and sent as the mailID property of
	 * the receipt request.
	 */
	private String mailID;
	
	TabHost tabHost;
	
	/**
	 * Used by LoadDataTask to build its progress dialog, alert and toast.
	 */
	private Context _context;
	
	//是否有附件
	private Boolean hasAttach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this._context = this;
		
		//向应用管理器中加入当前界面
		ExitApplication.getInstance().addActivity(this);
		
		//设置布局
		this.setContentView(R.layout.docview_tabhost);
		
		//设置标题
		TextView tvTitle = (TextView) this.findViewById(R.id.top_title);
		tvTitle.setText("查看邮件");
				
		//返回按钮
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.back_btn);
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailView.this.finish();
			}
		});
		
		//刷新按钮
		ImageButton ibRefresh = (ImageButton) this.findViewById(R.id.top_nav_ib_refresh);
		// The refresh slot is reused as a home button by giving it the home drawable as its
		// background.
		Drawable db = this.getResources().getDrawable(R.drawable.top_nav_home);
		ibRefresh.setBackgroundDrawable(db);
		ibRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailView.this.finish();
				
				//同时关闭 MailActivity
				MailActivity.instance.finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		// getBoolean gives false when the key is absent, so in that case only the details tab is
		// built.
		this.hasAttach = bundle.getBoolean("hasAttach");
		this.mailID = StaticParam.PUSH_MAIL_ID;
		// status must be present, since status.equals is called on it directly below.
		String status = bundle.getString("status");
		
		// Tabs are built after hasAttach is read, because initTabWidget uses it to decide on the
		// second tab.
		initTabWidget();
		
		// Only status "0" sends a receipt; any other value just shows the mail.
		if(status.equals("0")){
			loadDataTask = new LoadDataTask();
			loadDataTask.execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}

	 
	/**
	 * Both tab intents carry this activity's whole extras bundle, so the child activities read the
	 * same keys (title, content and so on) that were passed here.
	 */
	private void initTabWidget(){
		tabHost = this.getTabHost();
		
		Intent mailViewIntent = new Intent(this,MailViewTab.class);
		mailViewIntent.putExtras(this.getIntent().getExtras());
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("邮件详情",null).setContent(mailViewIntent));
		
		if(this.hasAttach){
			Intent attachIntent = new Intent(this,MailAttachmentTab.class);
			attachIntent.putExtras(this.getIntent().getExtras());
			tabHost.addTab(tabHost.newTabSpec("2").setIndicator("邮件附件", null).setContent(attachIntent));
		}
		
		// Styles each indicator that was added, one or two: 35dp high, an 18sp white title, the
		// icon hidden, and a selector background.
		for(int i = 0;i<tabHost.getTabWidget().getChildCount();i++){
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(this, 35);
			
			TextView tv =  (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			
			ImageView tabImage = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			tabImage.setVisibility(View.GONE);
			
			tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_tab_background2));
		}
		
		//指定默认选中哪个 Tab
		tabHost.setCurrentTabByTag("1");
	}
	
	/**
	 * Sends the receipt off the UI thread; onPreExecute and onPostExecute run on the UI thread
	 * around the blocking call in doInBackground.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			//发送邮件回执
			String mailReturnValue;
			try{
				String returnStr = setMailHZ();
				mailReturnValue = returnStr;
			}catch(Exception ex){
				// An exception escaping setMailHZ becomes "-1", which onPostExecute handles as a
				// failure, as it does null.
				mailReturnValue = "-1";
				Log.e(this.toString(), ex.toString());
			}
			return mailReturnValue;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the exact string "0" counts as success; null (call failed or no response) or
			// any other value, such as "-1", raises the alert.
			if(result == null || !result.equals("0")){
				new AlertDialog.Builder(_context).setMessage("回执发送失败，请确保网络、服务正常！").show();
				
				Log.e(this.toString()+":onCreate()", "回执发送失败，请确保网络、服务正常！");
			}

			// The dialog is dismissed on both paths, after any alert has been shown.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog
			.show(_context, "请稍等...", "正在发送接收回执...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(_context, values[0], Toast.LENGTH_SHORT).show();
		}
	}


	//邮件回执
	private String setMailHZ(){
		// Builds an mSetMailHZ request with the device identifiers, certificate data and mailID,
		// sends it synchronously, and returns the response as a string; a timeout or any other
		// error is logged and leaves this null.
		String returnStr = null;
		
		SoapObject request = new SoapObject(SoapParam.targetNS,"mSetMailHZ");
		
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("mailID", mailID);
			
		//创建SoapSerializationEnvelope对象，并指定SOAP版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		//是否.NET服务
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		
		
		//创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(SoapParam.url);
		try {
			//调用WebService
			httpTransportSE.call(SoapParam.targetNS+"mSetMailHZ", envelope);
			String result = null;
			if(envelope.getResponse() != null){
				// The response is cast to String; a response of another type throws
				// ClassCastException, which the catch below logs, so null is returned.
				result = (String) envelope.getResponse();
			}
			//返回结果
			returnStr = result==null?null:result.toString();
		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
		} catch (Exception ex) {
			Log.e(this.toString(), ex.toString());
		}
		
		return returnStr;
	};
 
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	 
}
