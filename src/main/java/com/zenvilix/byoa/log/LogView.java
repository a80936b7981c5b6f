/*
 * Shows one daily log entry, chosen by the dailyid extra, and lets its morning and afternoon text
 * be edited and saved. onCreate fills the header from intent extras and starts getData on a worker
 * thread. That thread stores the server reply in jsonResult and posts message 0 to handler, which
 * fills lv_am and lv_pm on the main thread. The edit link toggles the fields between read-only and
 * editable, and finishing an edit runs updateLog. updateLog reuses jsonResult and posts message 1,
 * so both replies pass through the same field and handler.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogView extends Activity {
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int RESULT_STATUS = 0;
	/**
	 * Holds the most recent server reply. A worker thread writes it just before posting a message,
	 * and handler reads it on the main thread after receiving that message.
	 */
	private JSONObject jsonResult;
	private ProgressDialog progressDialog = null;
	private TextView lv_time;
	private TextView tv_c;
	private EditText lv_am;
	private EditText lv_pm; 
	private Button ib_date;
	private TextView lv_name;
	private TextView lv_dep ;
	private TextView lv_addtime;
	/**
	 * "0" hides the edit link, and "1" allows editing within the date window checked later in
	 * onCreate.
	 */
	private String flag;
	
	private String amcontent;
	private String pmcontent;
	private String name;
	private String dep;
	private String time;
	/**
	 * Comes in as a string extra, so a non-numeric value throws NumberFormatException here in
	 * onCreate.
	 */
	private int dailyid;
	/**
	 * Turns a SHOW_DATAPICK message into showDialog(DATE_DIALOG_ID). Only
	 * DateButtonOnClickListener sends to it.
	 */
	Handler saleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}

	};
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_view);
		// The intent must carry the string extras flag, dailyid, name, dep and time, and each one
		// is dereferenced below.
		Bundle bundle = this.getIntent().getExtras();
		flag = bundle.getString("flag");
		dailyid = Integer.parseInt(bundle.getString("dailyid"));
		name = bundle.getString("name");
		dep = bundle.getString("dep");
		time = bundle.getString("time");
		TextView  logtitle = (TextView)findViewById(R.id.top_title);
		logtitle.setText("日志详情");
		lv_am = (EditText) findViewById(R.id.lv_am);
		lv_pm = (EditText) findViewById(R.id.lv_pm);
		tv_c = (TextView)findViewById(R.id.logview_change);
		TextView ib_text = (TextView)findViewById(R.id.ib_text);
		lv_time = (TextView)findViewById(R.id.lv_time);
		lv_name = (TextView)findViewById(R.id.lv_name);
		lv_dep = (TextView)findViewById(R.id.lv_dep);
		lv_addtime = (TextView)findViewById(R.id.lv_addtime);
		// The caller can pass the literal text "null" for a missing date. It becomes empty, which
		// later makes timetem -1.
		if(time.equals("null")){
			time = "";
		}
		lv_time.setText(time);
		lv_name.setText("姓名 : "+name);
		lv_dep.setText("部门 : "+dep);
		lv_addtime.setText("时间 : "+time);
		if(flag.equals("0")){
			tv_c.setVisibility(View.GONE);
		}
		else{
			tv_c.setVisibility(View.VISIBLE);
		}
		Date dt = new Date();
		SimpleDateFormat matter = new SimpleDateFormat("yyyyMMdd");
		// Today as a count of days since 1970-01-01, e.g. 2014-11-04 gives 16378.
		int date = dayNumber(matter.format(dt));
		// 没有日期时不可修改
		int timetem = time.length() == 0 ? -1 : dayNumber(time.replace("-", ""));
		
		 Date   now=new Date();    
		 int hours=now.getHours();    
		
		// This overrides the visibility set above. The edit link shows only when flag is "1" and
		// the log date is today or up to two days before. Today 20141104 and log 20141102 differ
		// by 2, so it shows. A missing date (-1) gives a difference above 2, so it hides. These
		// are day counts, so 20141201 minus 20141130 is 1 and shows it.
		if(date - timetem >=0 && date - timetem <=2 && flag.equals("1")){
			tv_c.setVisibility(View.VISIBLE);
		}
		else{
			tv_c.setVisibility(View.GONE);
		}
		tv_c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link's own text holds the mode: "修改" means viewing and "完成" means editing.
				if(tv_c.getText().equals("修改")){
					tv_c.setText("完成");
					String amtem = lv_am.getText().toString();
					String pmtem = lv_pm.getText().toString();
					// Only a half that already has text becomes editable, with the cursor placed
					// at its end. If both are empty, neither is enabled, yet the label still
					// switches to "完成".
					if(amtem != null && amtem.length() != 0
						&& pmtem != null && pmtem.length() != 0){
					//有上下午日志
						lv_am.setEnabled(true);
						lv_am.setSelection(amtem.length());
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmtem.length());
					}
					else if(amtem != null && amtem.length() != 0
							&& (pmtem == null || pmtem.length() <= 0)){
						lv_am.setEnabled(true);
						lv_am.setSelection(amtem.length());
						lv_pm.setEnabled(false);
					}
					else if(pmtem != null && pmtem.length() != 0
							&& (amtem == null || amtem.length() <= 0)){
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmtem.length());
						lv_am.setEnabled(false);
					}
					
				}
				//完成
				else{
					// Leaving edit mode locks both fields before the save starts, then sets the
					// shared StaticParam.LOG_FLAG to 1.
					tv_c.setText("修改");
					//初始
					lv_am.setEnabled(false);
					lv_pm.setEnabled(false);
					updateLog();
					StaticParam.LOG_FLAG = 1;
				}
			}
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is indeterminate and cancelable, and it is dismissed only in the message-0
		// branch of handler.
		progressDialog = ProgressDialog.show(LogView.this, "请稍等...", "正在加载信息详情...",true,true);
		getData();
	}
	
	/**
	 * Created on the main thread, so it runs there. what 1 carries the update result and what 0
	 * (RESULT_STATUS) the load result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				try {
					// errorCode 0 shows a dialog whose button finishes the activity. Codes 1301 to
					// 1303 show the server's errorDesc, and a null reply or any other code shows a
					// generic failure message. A JSONException only prints a stack trace.
					if(jsonResult!=null&&jsonResult.getInt("errorCode")==0){
		    			
		    			new AlertDialog.Builder(LogView.this).setTitle("提示").setMessage("修改成功").setPositiveButton(
		    			           "确定", new DialogInterface.OnClickListener() {
		    			             public void onClick(DialogInterface dialog, int which) {
		    			            	 finish();
		    			             }
		    			           }
		    			).show();
		    				

		    		}
					else if(jsonResult!=null&&jsonResult.getInt("errorCode")==1301){
		    			String errorcode = jsonResult.getString("errorDesc");
		    			new AlertDialog.Builder(LogView.this).setTitle("提示").setMessage(errorcode).setPositiveButton(
		    			           "确定", null
		    			).show();
		    		}
					else if(jsonResult!=null&&jsonResult.getInt("errorCode")==1302){
		    			String errorcode = jsonResult.getString("errorDesc");
		    			new AlertDialog.Builder(LogView.this).setTitle("提示").setMessage(errorcode).setPositiveButton(
		    			           "确定", null
		    			).show();
		    		}
					else if(jsonResult!=null&&jsonResult.getInt("errorCode")==1303){
		    			String errorcode = jsonResult.getString("errorDesc");
		    			new AlertDialog.Builder(LogView.this).setTitle("提示").setMessage(errorcode).setPositiveButton(
		    			           "确定", null
		    			).show();
		    		}
					else {
		    			new AlertDialog.Builder(LogView.this)
		    			.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			//获取
			else if(msg.what == 0){
				
				// Dismissed before parsing, so the spinner closes whether the load succeeded or
				// not.
				progressDialog.dismiss();
				try {
					if(jsonResult!=null&&jsonResult.getInt("errorCode")==0){
		    		    JSONObject data = jsonResult.getJSONObject("result");
		    		    amcontent = data.getString("amContent");
		    		    pmcontent = data.getString("pmContent");
		    		    // Each non-empty half gets a two-space indent. The indent makes a loaded
		    		    // field count as non-empty in the edit check, and updateLog's trim strips
		    		    // it before sending.
		    		    if(amcontent != null && amcontent.length() != 0){
	    			    lv_am.setText("  "+amcontent);
		    		    }
		    		    if(pmcontent != null && pmcontent.length() != 0){
		    			lv_pm.setText("  "+pmcontent);
		    		    }
		    				
		    		}
					else {
		    			new AlertDialog.Builder(LogView.this)
		    			.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private void getData() {
		new Thread(){
			public void run() {

				// Sends {"dailyid": id} as mGetDailyDetail. If building the request throws, no
				// message is posted and the progress dialog stays up.
				JSONObject getjson = new JSONObject();
				try {
					getjson.put("dailyid", dailyid);
					jsonResult = PublicMethodDao.getData("mGetDailyDetail", getjson);
					Message msg = new Message();
					msg.what = RESULT_STATUS;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();	
	}
	public void updateLog(){
		new Thread(){

			@Override
			public void run() {
				try {
					JSONObject ob = new JSONObject();
					// Reads the EditTexts from the worker thread and trims away the display
					// indent.
					String amcon = lv_am.getText().toString().trim();
					String pmcon = lv_pm.getText().toString().trim();
					ob.put("amContent",lv_am.getText().toString().trim());
					ob.put("pmContent",lv_pm.getText().toString().trim());
					ob.put("dailyid", dailyid);
					// Any exception in this block skips the message, so no result dialog appears.
					jsonResult = PublicMethodDao.getData("mUpdateDaily", ob);
					Message message = new Message();
					message.what=1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				
			}

		}.start();
		
	}
	/**
	 * Parses yyyyMMdd into a UTC calendar at midnight and divides by 86400000 to get whole days
	 * since 1970-01-01. 20141104 sets (2014, 10, 4). Using UTC keeps daylight-saving shifts out of
	 * the division. A non-numeric string throws, and the lenient calendar rolls an out-of-range
	 * month or day into the next.
	 */
	private static int dayNumber(String yyyyMMdd) {
		int v = Integer.parseInt(yyyyMMdd);
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(v / 10000, v / 100 % 100 - 1, v % 100);
		return (int) (c.getTimeInMillis() / 86400000L);
	}
	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// A new Message has what 0, the same value as SHOW_DATAPICK, so the handler takes that
			// branch even if the test below fails.
			Message msg = new Message();
			if (ib_date.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;

			}

			saleHandler.sendMessage(msg);
		}

	}
}
