/*
 * Shows one person's monthly plans for a single month as a list that is one tab of the personal
 * log screen. The month comes from the shared static fields of LogStaticParam, and the previous
 * and next buttons step it, wrapping at year ends, write the new month back to those fields and
 * reload. loadingData fetches "mGetMonthly" on a background thread, stores the JSON in jsonResult
 * and posts message 1 on success or 2 on an exception to the handler, which closes the progress
 * dialog and rebuilds the list or shows an alert. Every load must therefore be preceded by showing
 * progressDialog, and onResume reloads on every resume after the first.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogMonthAdapter;
import com.zenvilix.byoa.entity.LogDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人月计划
 */
public class LogPersonalMonthActivity extends BaseActivity {
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	private Context mContext;
	
	private Thread mThread;
	private ProgressDialog progressDialog = null;
	private List<LogDao> mEntityList = new ArrayList<LogDao>();
	
	private JSONObject jsonResult; 
	/**
	 * Current month as a six-digit yyyyMM number, set by getDate.
	 */
	private int datetime;
	private int mYear;
	private int mMonth;
	private int mDay;
	ListView listView;
	private LogMonthAdapter l_adapter;
	private TextView listview_nulltext;
	/**
	 * Selected month as "yyyy-MM", rebuilt by setDateTime and by both month buttons.
	 */
	private String time;
	/**
	 * Counts resumes; zero means the first resume, whose data load onCreate has already started.
	 */
	private int Flag_fir = 0;
	/** 日期 **/
	private TextView tv_log_time;
	private int m_year,m_day,m_month;
	/** 上个月 **/
	private TextView tv_log_back;
	/** 下个月 **/
	private TextView tv_log_go;
	@Override
	protected void onCreate(Bundle paramBundle)
    {
		mContext = this;
		setContentView(R.layout.log_test_personlist);
		// Fills LogStaticParam.LogDate with the current month before anything else reads it.
		getDate();
		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.SELECT_NAME);
		super.onCreate(paramBundle);
		// The handler dismisses this dialog when the load started at the end of onCreate finishes.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,false);
		
		listView = (ListView) findViewById(R.id.lp_lv);
		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		
		tv_log_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// LogTime is a yyyyMM number, so its first four characters are the year and the
				// next two the month; Integer.valueOf parses a padded month such as "03" as 3.
				String y = String.valueOf(LogStaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4, 6);
				
				if(String.valueOf(LogStaticParam.LogTime).substring(4, 5).equals("0")){
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				// Stepping back from month 1 gives 0, which wraps to 12 of the previous year.
				if(temp_mon <= 0){
					temp_mon = 12;
					temp_year = temp_year - 1;
				}
				String t = y + "-" + m + "-";
				String a = t;
				tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon+"月月计划");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder s = new StringBuilder();
				StringBuilder a1 = new StringBuilder();
				s.append(temp_year).append(temp_mon<10?"0"+temp_mon:temp_mon).append("01");
				StringBuilder temp2 = a1.append(temp_year).append("-").append(temp_mon<10?"0"+temp_mon:temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(LogPersonalMonthActivity.this, "请稍等...", "信息加载中...", true,false);
				// Written before loadingData because the worker thread reads LOG_P_TIME to build
				// its query.
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				// Stores the new month as yyyyMM so the next button press steps from it, e.g.
				// "Y-12" becomes Y12.
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		
		tv_log_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String y = String.valueOf(LogStaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4, 6);
				
				if(String.valueOf(LogStaticParam.LogTime).substring(4, 5).equals("0")){
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				// Stepping forward from month 12 gives 13, which wraps to 1 of the next year.
				if(temp_mon >= 13){
					temp_mon = 1;
					temp_year = temp_year + 1;
				}
				String t = y + "-" + m + "-";
				String a = t;
				tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon+"月月计划");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder s = new StringBuilder();
				StringBuilder a1 = new StringBuilder();
				String s2 = String.valueOf(s.append(temp_year).append(temp_mon<10?"0"+temp_mon:temp_mon).append("29")).replace("-", "");
				StringBuilder temp2 = a1.append(temp_year).append("-").append(temp_mon<10?"0"+temp_mon:temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(LogPersonalMonthActivity.this, "请稍等...", "信息加载中...", true,false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		
		setDateTime();
		mEntityList.clear();
		loadingData();
		
    }
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler(){  //UI进程
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, which is why each call to loadingData is preceded by
			// showing a new progress dialog.
			progressDialog.dismiss();
			switch(msg.what){
			case 1: //loadComplete
				try{
					mEntityList.clear();
					// A missing response or a non-zero errorCode shows the failure alert, and the
					// emptied list is hidden behind the empty text.
					if(jsonResult == null || jsonResult.getInt("errorCode") != 0){
						new AlertDialog.Builder(LogPersonalMonthActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						// Each row becomes a LogDao: the record's monthlyid goes into the daily id
						// field, and add_year and add_month are joined into the displayed date
						// text.
						JSONArray result = jsonResult.getJSONArray("result");
						if(result.length()>0){
							for(int i = 0;i < result.length(); i++){
								JSONObject _perRow = (JSONObject) result.get(i);
								LogDao ld = new LogDao();
								ld.setAmContent(_perRow.getString("content"));
								ld.setDailyid(_perRow.getString("monthlyid"));
								ld.setAdd_day(_perRow.getString("add_year")+"年"+_perRow.getString("add_month")+"月");
								ld.setDisplay_name(_perRow.getString("display_name"));
								mEntityList.add(ld);
							}
							
							// A new adapter and click listener are attached on every successful
							// load; the listener reads mEntityList by position, so it always sees
							// the latest rows.
							l_adapter = new LogMonthAdapter(LogPersonalMonthActivity.this, mEntityList);
							listView.setAdapter(l_adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									Intent intent = new Intent();
									// The detail screen LogMView receives the id, date text and
									// content of the tapped row, plus flag "select".
									intent.putExtra("dailyid", mEntityList.get(arg2).getDailyid());
									intent.putExtra("time", mEntityList.get(arg2).getAdd_day());
									intent.putExtra("content", mEntityList.get(arg2).getAmContent());
									intent.putExtra("flag", "select");
									intent.setClass(LogPersonalMonthActivity.this,LogMView.class);
									startActivity(intent);
								}
							});
							
							listview_nulltext.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
						}else{
							// An empty result array hides the list and shows the empty-state text
							// instead.
							listview_nulltext.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							
						}
					}
				}catch (JSONException e){
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				}catch (Exception e){
					
				}
				break;
			case 2: //error
				
				// Sent when the worker thread throws, such as on a failed request; the list is
				// left as it was.
				new AlertDialog.Builder(LogPersonalMonthActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
				break;
			default:
				Toast.makeText(LogPersonalMonthActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(LogPersonalMonthActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		};
	};
	
	/**
	 * 数据加载
	 */
	public void loadingData(){
		// Runs the request off the main thread; jsonResult is assigned before message 1 is sent,
		// so the handler reads the result of this request.
		new Thread(){
			@Override
			public void run(){
				try{
					JSONObject param = new JSONObject();
					// The query uses the "yyyy-MM" month from LOG_P_TIME and the user chosen in
					// LogStaticParam.SELECT_USER_PORT_ID.
					param.put("query_month", LogStaticParam.LOG_P_TIME);
					param.put("user_portid", LogStaticParam.SELECT_USER_PORT_ID);
					
					jsonResult = HttpComm.getData("mGetMonthly", param);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); 
				}catch (Exception e){
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
				
			}
		}.start();
	}
	
	
	/**
	 * Reads the shared year and month, pads the month to two digits (7 becomes "07") for time and
	 * for the yyyyMM number in LogTime, and shows the month in the header; it must run after
	 * tv_log_time is found.
	 */
	private void setDateTime() {
		
	    mYear = LogStaticParam.LOG_YEAR;
	    mMonth = LogStaticParam.LOG_MONTH;
	    mDay = 1;
	    StringBuffer sbtime = new StringBuffer();
	    sbtime.append(mYear).append("-").
				  append((mMonth<10) ? "0" + mMonth : mMonth);
	    time = sbtime.toString();
	    LogStaticParam.LogTime = Integer.valueOf(String.valueOf(mYear)
				  +String.valueOf((mMonth<10) ? "0" + mMonth : mMonth));
	    tv_log_time.setText(String.valueOf(mYear)+"年"+mMonth+"月月计划");
	}
	
	public void getDate(){
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date=calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		// Formatting as "yyyy-MM" and removing the dash gives the six-digit yyyyMM value stored in
		// LogDate.
		String datetime_s=formatter.format(date).replace("-","");
		datetime = Integer.valueOf(datetime_s);
		LogStaticParam.LogDate = datetime;
	}
	@Override
	protected void onResume() {
		// Emptying the list and notifying the adapter clears stale rows on screen while a fresh
		// load runs.
		mEntityList.clear();
		if (l_adapter != null) {
			l_adapter.notifyDataSetChanged();
		}
		// Skipped on the first resume because onCreate has already started a load; later resumes,
		// such as returning from LogMView or the main activity reselecting this tab after a date
		// change, reload for the month in LOG_P_TIME and refresh the header.
		if(Flag_fir != 0) { //判断第二次进行刷新
			progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,false);
			loadingData();
			tv_log_time.setText(String.valueOf(LogStaticParam.LOG_YEAR)+"年"+LogStaticParam.LOG_MONTH+"月月计划");
		}
	    Flag_fir++;
		super.onResume();
		
	}
}
