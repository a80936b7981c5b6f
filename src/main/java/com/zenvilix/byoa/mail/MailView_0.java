/*
 * Shows a mail on a single screen without tabs: it fills the title, the sender and time line, and
 * the HTML-parsed body from the intent extras, and takes the mail ID from the mailID extra. When
 * status is "0" it runs a LoadDataTask that sends the receipt over SOAP, showing a progress dialog
 * and alerting on any result other than "0". The back button finishes this screen, and the home
 * button also finishes MailActivity. super.onCreate is called last, after every view is set up.
 */
package com.zenvilix.byoa.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;
import com.zenvilix.custom.MyView;

import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 政务邮件查看
 **/
public class MailView_0 extends Activity {

	/**
	 * Set by onPreExecute and dismissed by onPostExecute; it is null if no receipt task ran when
	 * onDestroy passes it on.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Created only when status is "0".
	 */
	private LoadDataTask loadDataTask;
	
	/**
	 * Taken from the mailID extra and sent as the mailID property of the receipt request.
	 */
	private String mailID;
	
	private Context _context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this._context = this;
		
		//向应用管理器中加入当前界面
		ExitApplication.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		String titleStr = bundle.getString("title");
		String fjrName = bundle.getString("fjrName");
		String pubTime = bundle.getString("pubTime");
		String content = bundle.getString("content");
		
		// The receipt is sent for this ID, so it must be in the extras whenever status is "0".
		this.mailID = bundle.getString("mailID");
		
		String status = bundle.getString("status");
		
		this.setContentView(R.layout.mail_view);
		
		//标题
		TextView tvMailTitle = (TextView) this.findViewById(R.id.mail_title);
		// title must be present, since trim is called on it directly.
		tvMailTitle.setText(titleStr.trim());
		
		//发件人 发布时间
		TextView tvMailSenderAndTime = (TextView) this.findViewById(R.id.mail_sender_time);
		tvMailSenderAndTime.setText("发件人："+fjrName+"  发布时间："+pubTime);
				
		MyView myContent = (MyView) this.findViewById(R.id.mail_myview_body);
		myContent.setText(CommFunc.parseHtml(content));
				
		final ScrollView sv = (ScrollView) this.findViewById(R.id.sv_bodyView);
		// Read before layout, so it is 0, and it only appears in the debug log below.
		scrollHeight = sv.getHeight();
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 // Deferred so the logged scroll offset reflects the touch that has just been
				 // handled.
				 new Handler().post(new Runnable() {
					  
					   @Override
					   public void run() {
					       MyView bv= (MyView)findViewById(R.id.mail_myview_body);
					       if(sv!=null)
					       {
					    	   Log.e("---------", "bodyHeight="+bv.getMeasuredHeight()+",sv.getScrollY()="+sv.getScrollY()+",scrollHeight="+scrollHeight);
					       }
					      }
					 });
				// Returning false keeps normal ScrollView scrolling.
				return false;
			}
			
		});
			
		// Only status "0" triggers the receipt; other values only display the mail.
		if(status.equals("0")){
			loadDataTask = new LoadDataTask();
			loadDataTask.execute();
		}

		//设置标题
		TextView tvTitle = (TextView) this.findViewById(R.id.top_title);
		tvTitle.setText("政务邮件");
				
		//返回按钮
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.back_btn);
		ibBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailView_0.this.finish();
			}
		});
		
		//刷新按钮
		ImageButton ibRefresh = (ImageButton) this.findViewById(R.id.top_nav_ib_refresh);
		Drawable db = this.getResources().getDrawable(R.drawable.top_nav_home);
		// Here the home drawable is set as the button's image rather than its background.
		ibRefresh.setImageDrawable(db);
		ibRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MailView_0.this.finish();
				
				//同时关闭 MailActivity
				MailActivity.instance.finish();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Handles both a task and a dialog that may be null when no receipt was sent.
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
  
	int bodyHeight = 0;
	int scrollHeight = 0;
	
	/**
	 * Runs setMailHZ off the UI thread, with a dialog shown before the call and result handling on
	 * the UI thread afterwards.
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
				// An unexpected exception maps to "-1", which counts as a failure alongside null.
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
			// Success is exactly "0"; null, "-1" or any other reply shows the alert.
			if(result == null || !result.equals("0")){
				new AlertDialog.Builder(_context).setMessage("回执发送失败，请确保网络、服务正常！").show();
				
				Log.e(this.toString()+":onCreate()", "回执发送失败，请确保网络、服务正常！");
			}

			// Dismissed whether or not the alert was shown.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so it stays up until onPostExecute.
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
		// Stays null unless the call completes with a non-null response.
		String returnStr = null;
		
		SoapObject request = new SoapObject(SoapParam.targetNS,"mSetMailHZ");
		
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		// Together with the device identifiers and certificate data, this forms the mSetMailHZ
		// request.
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
				// A non-String response throws ClassCastException here, which is caught and
				// logged, so the method returns null.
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
