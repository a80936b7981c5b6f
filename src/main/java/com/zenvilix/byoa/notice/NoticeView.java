/*
 * Displays one notice whose title, time and HTML content come from intent extras, and sends a read
 * receipt when the "flag" extra is "0". The receipt goes through LoadDataTask, which calls
 * setNoticeHZ off the UI thread with the notice ID from StaticParam.PUSH_NOTICE_ID and the type
 * from the extras. Only a reply of exactly "0" counts as success; any other reply, null, or an
 * exception shows a failure dialog. The back button closes this screen, and the home button also
 * closes NoticeActivity through its static instance.
 */
package com.zenvilix.byoa.notice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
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

public class NoticeView extends BaseGustureActivity{
	
	/**
	 * Held so the inner task can build its dialogs and toasts on this activity.
	 */
	private Context _context;
	private ProgressDialog progressDialog = null;
	private LoadDataTask loadDataTask;
	
	int bodyHeight = 0;
	/**
	 * Read once in onCreate and used only in the touch log.
	 */
	int scrollHeight = 0;
	
	String noticeID = "";
	String noticeType = "";

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		
		// The extras must carry title, time, content and flag; title and time are trimmed and flag
		// is compared, so a missing value throws.
		Bundle localBundle = getIntent().getExtras();
		String title = localBundle.getString("title");
		String time = localBundle.getString("time");
		String content = localBundle.getString("content");	
		String flag = localBundle.getString("flag");
		
		noticeType= localBundle.getString("type");
		// The ID sent with the receipt comes from the static field, not from the "noticeID" extra.
		noticeID = StaticParam.PUSH_NOTICE_ID;

		setContentView(R.layout.notice_view);

		TextView no_title = (TextView) findViewById(R.id.notice_view_title);
		no_title.setText(title.trim());
		TextView no_time = (TextView) findViewById(R.id.notice_view_time);
		no_time.setText(time.trim());
	
		MyView myView = (MyView)findViewById(R.id.news_view_body);
	
		// Content is HTML and is converted by CommFunc.parseHtml before display.
		myView.setText(CommFunc.parseHtml(content));
		
		final ScrollView sv = (ScrollView) findViewById(R.id.sv_bodyView);
		scrollHeight = sv.getHeight();
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent keyCode) {
				// Posting defers the log until the current touch has been handled, so the scroll
				// offset it prints reflects that touch.
				new Handler().post(new Runnable(){
					@Override
					public void run() {
						MyView myView = (MyView) findViewById(R.id.news_view_body);
						if(sv != null)
							Log.e("---------", "bodyHeight=" + myView.getMeasuredHeight() + ",sv.getScrollY()=" + sv.getScrollY() + ",scrollHeight=" + scrollHeight);
						
					}
				});
				
				// Returning false lets the ScrollView handle the touch itself, so scrolling keeps
				// working.
				return false;
			}
		});

		// 判断是否需要设置未读为已读
		if(flag.equals("0")){
			loadDataTask = new LoadDataTask();
			loadDataTask.execute();
		}

		TextView titleText = (TextView)this.findViewById(R.id.top_title);
		titleText.setText("通知公告");
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn); 
		backBtn.setOnClickListener(new View.OnClickListener() {   
		 		@Override
		 		public void onClick(View v) {
		 			NoticeView.this.finish();
		 		}
		 	});
		 	
		ImageButton homeBtn = (ImageButton) findViewById(R.id.top_nav_ib_refresh); 
		homeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_nav_home));
		homeBtn.setOnClickListener(new View.OnClickListener() {   
					@Override
					public void onClick(View v) {
						NoticeView.this.finish();
						// Also closes NoticeActivity through its static instance, which must be
						// set when the home button is pressed.
						NoticeActivity.instance.finish();
					}
				});
		 
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
	}
	
	@Override
	protected void onDestroy() {
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * Sends the mSetNoticeHZ call and returns the response text, or null when the call throws or
	 * returns nothing.
	 */
	private String setNoticeHZ() {
		SoapObject request = new SoapObject(SoapParam.targetNS,"mSetNoticeHZ");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("noticeid", noticeID);	
		request.addProperty("type", noticeType);
				
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);		
		try {
			transport.call(SoapParam.targetNS + "mSetNoticeHZ", envelope); 
			Object result = envelope.getResponse();
			if(result != null)
				return (result.toString());
		} catch (SocketTimeoutException e) {
			Log.e(toString(), e.toString()); 
		} catch (Exception e) {
			Log.e(toString(), e.toString()); 
		}
		return (null);
	}


	private class LoadDataTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {				
				result = setNoticeHZ();
			} catch (Exception e) {
				Log.e(toString(), e.toString()); 
				// Maps an unexpected exception to "-1", which onPostExecute treats as a failure
				// like null.
				result = "-1";
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// For example, a reply of "1", "-1" or null all show the failure dialog, and only "0"
			// passes silently.
			if (result == null || !result.equals("0")) {
				new AlertDialog.Builder(_context).setMessage("回执发送失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":" +"onCreate()", "回执发送失败，请确保网络、服务正常！");
			}
			// Dismissed on both outcomes, after any failure dialog has been shown.
			progressDialog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(_context, "请稍等...", "正在发送接收回执...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] unboxes to the int overload of makeText, so it is treated as a string
			// resource id.
			Toast.makeText(_context, values[0], Toast.LENGTH_SHORT).show();
		}
	}
}
