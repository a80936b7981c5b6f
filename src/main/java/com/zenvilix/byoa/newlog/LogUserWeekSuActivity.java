/*
 * Shows one month of unit weekly summaries for the current user and lets them step between months.
 * Each load sends the query month and user port id to the server on a worker thread. The response
 * is stored in jsonResult, and a message to the main-thread handler turns it into LogDao rows for
 * the list. Month state is shared through LogStaticParam: LogTime holds the month as a yyyyMM
 * integer, LOG_YEAR and LOG_MONTH drive the label, and LOG_P_TIME is the "yyyy-MM" value the
 * request sends. Tapping a row opens LogWsView with that summary's fields.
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
import android.widget.AdapterView;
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

public class LogUserWeekSuActivity extends BaseActivity {

	private Context mContext;
	private String time;
	private TextView log_text_name;
	ListView listView;
	private TextView tv_log_time;
	private LogWeekAdapter l_adapter;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private int m_year;
	private int m_month;
	private int m_day;
	/**
	 * Written by the loading thread and read by the handler only after that thread posts its
	 * message, so the handler sees the latest response.
	 */
	private JSONObject jsonResult;
	private TextView listview_nulltext;
	private int datetime;
	private Thread mThread;
	private ProgressDialog progressDialog = null;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private List<LogDao> mEntityList = new ArrayList<LogDao>();
	/**
	 * Counts onResume calls so the first resume, which follows onCreate's own load, does not fetch
	 * again.
	 */
	private int Flag_fir = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.log_test_personlist);
		// Stores the current month as yyyyMM in LogStaticParam.LogDate; nothing else in this class
		// reads it.
		getDate();
		log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.userName);

		super.onCreate(savedInstanceState);
		// Every load shows this dialog, and the handler dismisses it whichever message arrives.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
				false);

		listView = (ListView) findViewById(R.id.lp_lv);

		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		// Previous month
		tv_log_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// LogTime is expected to be a six-digit yyyyMM value, so characters 0 to 3 are the
				// year and 4 to 5 the month.
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}
				// Integer.valueOf accepts the leading zero, so "01" parses as 1; month 01 of year
				// Y becomes month 12 of year Y-1 through the wrap below.
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year -= 1;
				}
				StringBuilder sbtime = new StringBuilder();
				sbtime.append(String.valueOf(y)).append("-")
						.append(String.valueOf(m)).append("-");
				tv_log_time.setText(String.valueOf(temp_year) + "年" + temp_mon
						+ "月单位周总结");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder times = new StringBuilder();
				StringBuilder temp2 = new StringBuilder();
				// The month is zero-padded to two digits, so month 3 becomes "03" in both the
				// yyyyMM and "yyyy-MM" forms.
				times.append(temp_year)
						.append(temp_mon < 10 ? ("0" + temp_mon) : temp_mon)
						.append("01");
				temp2.append(temp_year).append("-")
						.append(temp_mon < 10 ? ("0" + temp_mon) : temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(
						LogUserWeekSuActivity.this, "请稍等...", "信息加载中...", true,
						false);
				// The worker thread reads LOG_P_TIME for the request, so it must be set before
				// loadingData starts.
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				// LogTime is updated last, so the next click steps from the month just loaded.
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		// Next month
		tv_log_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}
				// Month 12 of year Y becomes 13 and wraps to month 1 of year Y+1.
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year += 1;
				}
				StringBuilder sbtime = new StringBuilder();
				sbtime.append(String.valueOf(y)).append("-")
						.append(String.valueOf(m)).append("-");
				tv_log_time.setText(String.valueOf(temp_year) + "年" + temp_mon
						+ "月单位周总结");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder times = new StringBuilder();
				StringBuilder temp2 = new StringBuilder();
				String.valueOf(times.append(temp_year)
						.append(temp_mon < 10 ? ("0" + temp_mon) : temp_mon)
						.append("29")).replace("-", "");
				temp2.append(temp_year).append("-")
						.append(temp_mon < 10 ? ("0" + temp_mon) : temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(
						LogUserWeekSuActivity.this, "请稍等...", "信息加载中...", true,
						false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});

		// Seeds the label, time and LogTime from LOG_YEAR and LOG_MONTH. It does not touch
		// LOG_P_TIME, so the first load queries whatever month LOG_P_TIME already holds.
		setDateTime();

		mEntityList.clear();

		loadingData();
	}

	/**
	 * Runs the blocking server call off the main thread. The result only reaches the UI through
	 * handler messages: 1 after a response, 2 after any exception.
	 */
	public void loadingData() {

		new Thread() {
			@Override
			public void run() {
				try {

					JSONObject localJSONObject = new JSONObject();

					localJSONObject.put("query_month",
							LogStaticParam.LOG_P_TIME);
					localJSONObject.put("user_portid",
							LogStaticParam.USER_PORT_ID);

					// Sends the "mGetWeeklyDep" action with query_month and user_portid. The
					// handler reads errorCode and result from the returned object.
					jsonResult = HttpComm.getData(
							"mGetWeeklyDep", localJSONObject);
					System.out.println("单位周请求参数:" + localJSONObject.toString());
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

	/**
	 * Created on the main thread during construction, so handleMessage runs on the main looper and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			JSONArray jsonArray;
			switch (msg.what) {
			case 1:
				try {

					mEntityList.clear();
					// A null response or a nonzero errorCode shows the empty-list text instead of
					// the list.
					if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						return;
					}
					jsonArray = jsonResult.getJSONArray("result");
					System.out.println("单位周总结返回字段：" + jsonArray.toString());
					if (jsonArray.length() > 0) {
						listview_nulltext.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject objectFTemp = (JSONObject) jsonArray
									.get(i);
							LogDao ld = new LogDao();
							// Builds a label of year plus week number, such as "2020年第5周" for
							// add_year 2020 and add_weeks 5. week_day joins the start and end days
							// with "至".
							ld.setAdd_time(String
									.valueOf(objectFTemp.getString("add_year")
											+ "年第"
											+ objectFTemp
													.getString("add_weeks")
											+ "周"));
							ld.setAmContent(objectFTemp.getString("content"));
							// The weeklyid is kept in the dailyid slot, which is also the key the
							// row click passes on.
							ld.setDailyid(objectFTemp.getString("weeklyid"));
							ld.setWeek_day(objectFTemp.getString("week_startday")
									+ "至"
									+ objectFTemp.getString("week_endday"));
							ld.setDisplay_name(objectFTemp.getString("display_name"));
							ld.setAdd_day(objectFTemp.getString("add_time"));
							mEntityList.add(ld);
						}
						l_adapter = new LogWeekAdapter(LogUserWeekSuActivity.this,
								mEntityList);
						listView.setAdapter(l_adapter);
						// The list position indexes mEntityList directly, so the adapter must keep
						// the list in the same order.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								Intent intent = new Intent();
								intent.putExtra("dailyid",
										mEntityList.get(arg2).getDailyid());
								intent.putExtra("time",
										mEntityList.get(arg2).getAdd_time());
								intent.putExtra("content",
										mEntityList.get(arg2).getAmContent());
								intent.putExtra("date",
										mEntityList.get(arg2).getAdd_day());
								// The flag "user" is passed to LogWsView along with the row's id,
								// week label, content and add time.
								intent.putExtra("flag", "user");
								intent.setClass(LogUserWeekSuActivity.this,
										LogWsView.class);
								startActivity(intent);
							}
						});
					} else {
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {

				}
				break;
			// After a failed request the dialog is dismissed and the list keeps whatever it showed
			// before.
			case 2:
				break;
			default:
				Log.e(LogUserWeekSuActivity.this.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};

	/**
	 * Writes LogTime as yyyyMM, so year 2020 and month 3 give 202003.
	 */
	private void setDateTime() {
		mYear = LogStaticParam.LOG_YEAR;
		mMonth = LogStaticParam.LOG_MONTH;
		mDay = 1;
		StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-")
				.append(mMonth < 10 ? ("0" + mMonth) : mMonth);
		time = sbtime.toString();
		LogStaticParam.LogTime = Integer.valueOf(String.valueOf(mYear)
				+ String.valueOf(mMonth < 10 ? ("0" + mMonth) : mMonth));
		tv_log_time.setText(mYear + "年" + mMonth + "月单位周总结");
	}

	/**
	 * Formats today as "yyyy-MM" and strips the dash to get a yyyyMM integer.
	 */
	public void getDate() {
		Date date = new Date();
		Calendar localCalendar = new GregorianCalendar();
		localCalendar.setTime(date);
		date = localCalendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		LogStaticParam.LogDate = datetime;
	}

	@Override
	protected void onResume() {
		mEntityList.clear();
		if (l_adapter != null) {
			l_adapter.notifyDataSetChanged();
		}
		// On every later resume, such as returning from LogWsView, the month is reloaded and
		// relabelled from LOG_YEAR and LOG_MONTH.
		if (Flag_fir != 0) {
			progressDialog = ProgressDialog.show(LogUserWeekSuActivity.this,
					"请稍等...", "信息加载中...", true, false);
			loadingData();
			tv_log_time.setText(LogStaticParam.LOG_YEAR + "年"
					+ LogStaticParam.LOG_MONTH + "月单位周总结");
		}
		Flag_fir++;
		log_text_name.setText(LogStaticParam.userName);
		super.onResume();
	}
}
