/*
 * Shows one selected person's weekly plans for a month and lets the user step back or forward one
 * month at a time. The month is kept in LogStaticParam in three forms: LogTime as a yyyyMM
 * integer, LOG_P_TIME as yyyy-MM, and LOG_YEAR/LOG_MONTH. The arrow handlers update these forms
 * before calling loadingData. loadingData fetches the list on a worker thread into the shared
 * jsonResult field and posts a message, and the handler on the main thread dismisses the progress
 * dialog and fills or hides the list. onResume reloads on every resume except the first, since
 * onCreate has already loaded once.
 */
package com.zenvilix.byoa.newlog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogWeekAdapter;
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

public class LogPersonalWeekActivity extends BaseActivity {
	ListView listView;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private TextView listview_nulltext;
	private Context mContext;
	private TextView tv_log_time;
	private String time;
	private int mYear;
	private int mMonth;
	private int mDay;
	private LogWeekAdapter l_adapter;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * getDate records the current month in LogDate before the views are set up. setDateTime must
	 * run after tv_log_time is found because it writes the header text.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.log_test_personlist);
		getDate();
		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.SELECT_NAME);
		super.onCreate(savedInstanceState);
		// The dialog stays up until the handler receives either result message.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
				false);
		listView = (ListView) findViewById(R.id.lp_lv);
		tv_log_time = (TextView) findViewById(R.id.log_person_time);// 时间显示
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		tv_log_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// LogTime holds the month as a six digit yyyyMM number, so characters 0 to 4 are
				// the year and 4 to 6 the month. Integer.valueOf accepts a leading zero, so "03"
				// parses as 3.
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,6);
				if(String.valueOf(LogStaticParam.LogTime).substring(4,5).equals("0")){
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m)-1;
				int temp_year = Integer.valueOf(y);
				// Stepping back from month 1 gives 0, which wraps to month 12 of the previous
				// year, so yyyy01 becomes month 12 of yyyy minus one.
				if(temp_mon<=0){
					temp_mon = 12;
					temp_year = temp_year-1;
				}
				tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon + "月周计划");
				LogStaticParam.LOG_YEAR = temp_year; 
				LogStaticParam.LOG_MONTH = temp_mon; 
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				s.append(temp_year).
				append(temp_mon<10?("0"+temp_mon):temp_mon).
				append("01");
				
				a.append(temp_year).append("-").
				append(temp_mon<10?("0"+temp_mon):temp_mon);
				time = a+"";
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(LogPersonalWeekActivity.this,
						"请稍等...", "信息加载中...", true, false);
				// LOG_P_TIME is the yyyy-MM value the worker thread sends as query_month, so it
				// must be set before loadingData starts. LogTime is updated afterwards so the next
				// click steps from the new month.
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
				}
		});
		tv_log_go.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,6);
				
				if(String.valueOf(LogStaticParam.LogTime).substring(4,5).equals("0")){
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m)+1;
				int temp_year = Integer.valueOf(y);
				// Stepping forward from month 12 gives 13, which wraps to month 1 of the next
				// year.
				if(temp_mon>=13){
					temp_mon = 1;
					temp_year = temp_year+1;
				}
				tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon + "月周计划");
				LogStaticParam.LOG_YEAR = temp_year; 
				LogStaticParam.LOG_MONTH = temp_mon; 
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				s.append(temp_year).
				append(temp_mon<10?("0"+temp_mon):temp_mon).
				append("29");
				
				a.append(temp_year).append("-").
				append(temp_mon<10?("0"+temp_mon):temp_mon);
				time = a+"";
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(LogPersonalWeekActivity.this,
						"请稍等...", "信息加载中...", true, false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
				}
		});
		// Fills the header and LogTime from LOG_YEAR/LOG_MONTH so the arrow handlers have a month
		// to step from. The first query uses whatever LOG_P_TIME already holds.
		setDateTime();// 初始化日期
		mEntityList.clear();
		loadingData();
	}

	/**
	 * Backing list shared by the adapter and the item click listener; a list position indexes
	 * directly into it.
	 */
	private List<LogDao> mEntityList = new ArrayList<LogDao>();

	private ProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread in loadingData and read by the handler after message 1.
	 */
	private JSONObject jsonResult;

	/**
	 * Created as a field while the activity is constructed, so it handles messages on the main
	 * thread's looper. Every message dismisses the progress dialog first. Message 1 means the
	 * request returned, and message 2 means it threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					// 给列表赋值
					mEntityList.clear();
					// A null result, a nonzero errorCode and an empty result array all show the
					// empty-list text instead of the list.
					if (jsonResult == null) {
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						if (0 == jsonResult.getInt("errorCode")) {
							JSONArray result = jsonResult.getJSONArray("result");
							if (result.length() > 0) {
								listview_nulltext.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								for (int i = 0; i < result.length(); ++i) {
									JSONObject _perRow = (JSONObject) result.get(i);
									LogDao ld = new LogDao();
									// Builds labels of the form add_year 年第 add_weeks 周 and
									// week_startday 至 week_endday. The weeklyid is stored in the
									// dailyid slot, which the click handler forwards under the key
									// dailyid.
									ld.setAdd_time(_perRow.getString("add_year") +"年第" + _perRow.getString("add_weeks") + "周");
									ld.setAmContent(_perRow.getString("content"));
									ld.setDailyid(_perRow.getString("weeklyid"));
									ld.setWeek_day(_perRow.getString("week_startday") + "至"+ _perRow.getString("week_endday"));
									ld.setAdd_day(_perRow.getString("add_time"));
									ld.setDisplay_name(_perRow
											.getString("display_name"));
									mEntityList.add(ld);
								}
								// A new adapter is built on each successful load rather than
								// reusing l_adapter.
								l_adapter = new LogWeekAdapter(LogPersonalWeekActivity.this, mEntityList);
								listView.setAdapter(l_adapter);
								// 为每个ITEM设置相应的监听器
								listView.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
										Intent intent = new Intent();
										// arg2 is the clicked position, used as an index into
										// mEntityList. LogWView receives flag select together with
										// the row's id, week label, content and add time.
										intent.putExtra("dailyid", mEntityList.get(arg2).getDailyid());
										intent.putExtra("time", mEntityList.get(arg2).getAdd_time());
										intent.putExtra("content", mEntityList.get(arg2).getAmContent());
										intent.putExtra("date", mEntityList.get(arg2).getAdd_day());
										intent.putExtra("flag", "select");
										intent.setClass(LogPersonalWeekActivity.this,LogWView.class);
										startActivity(intent);
									}
								});
							} else {
								listview_nulltext.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						} else {
							listview_nulltext.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception localException) {
				}
				break;
			case 2:
				listview_nulltext.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				Log.e(LogPersonalWeekActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	public void loadingData() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("query_month",LogStaticParam.LOG_P_TIME);
					param.put("user_portid",LogStaticParam.SELECT_USER_PORT_ID);
					// Sends query_month as yyyy-MM along with the selected user's port id. Any
					// exception while building the params or fetching becomes message 2.
					jsonResult = HttpComm.getData("mGetWeekly", param);
					Message localMessage = new Message();
					localMessage.what = 1;
					handler.sendMessage(localMessage);

				} catch (Exception localException) {
					localException.printStackTrace();
					Message localMessage = new Message();
					localMessage.what = 2;
					handler.sendMessage(localMessage);
				}
			}
		}.start();
	}

	private int datetime;

	/**
	 * For LOG_MONTH 3 of year yyyy this gives time yyyy-03 and LogTime yyyy03; months below 10 are
	 * zero padded so LogTime always has six digits for a four digit year. mDay is fixed at 1.
	 */
	private void setDateTime() {
		mYear = LogStaticParam.LOG_YEAR;
		mMonth = LogStaticParam.LOG_MONTH;
		mDay = 1;
		StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-")
				.append(mMonth < 10 ? ("0" + mMonth) : mMonth);
		time = sbtime.toString();
		LogStaticParam.LogTime = Integer.valueOf(String.valueOf(mYear)+ String.valueOf(mMonth<10?("0"+mMonth):mMonth)); 
		tv_log_time.setText(mYear + "年" + mMonth + "月周计划");
	}

	private int m_year;
	private int m_month;
	private int m_day;

	/**
	 * Formats the current month as yyyy-MM and strips the dash, so month 3 of year yyyy is stored
	 * as the integer yyyy03 in both datetime and LogDate.
	 */
	public void getDate() {
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String str = formatter.format(date);
		datetime = Integer.valueOf(str.replace("-", ""));
		LogStaticParam.LogDate = datetime;
	}

	/**
	 * Counts onResume calls; zero means the first resume right after onCreate.
	 */
	private int Flag_fir = 0;

	protected void onResume() {
		// The list is cleared and the adapter notified on every resume, so old rows are not shown
		// while reloading.
		mEntityList.clear();
		if (l_adapter != null) {
			l_adapter.notifyDataSetChanged();
		}
		// The first resume skips loading because onCreate has already started a request. Later
		// resumes reload with the current LOG_P_TIME and rewrite the header from LOG_YEAR and
		// LOG_MONTH.
		if (Flag_fir != 0) {
			progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
					false);
			loadingData();
			tv_log_time.setText(LogStaticParam.LOG_YEAR + "年"
					+ LogStaticParam.LOG_MONTH + "月周计划");
		}
		Flag_fir++;
		super.onResume();
	}

}
