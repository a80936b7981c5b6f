/*
 * Shows the signed-in user's work log entries for one month and lets the user step to the previous
 * or next month. onCreate builds the views, sets the header through setDateTime, and starts the
 * first load. Each arrow click rewrites the shared month state in LogStaticParam (LOG_YEAR,
 * LOG_MONTH, LOG_P_TIME, LogTime) before reloading. loadingData runs the request on a worker
 * thread and stores the reply in jsonResult. The main-thread handler then parses that reply into
 * mEntityList plus parallel morning and afternoon review lists and rebuilds the adapter. onResume
 * reloads on every resume except the first, because onCreate has already loaded.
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
import com.zenvilix.byoa.adapter.LogUserListAdapter;
import com.zenvilix.byoa.entity.LogPersonalDao;
import com.zenvilix.byoa.entity.ReviewDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUserListActivity extends BaseActivity {
	ListView listView;
	TextView log_text_name;
	private ProgressDialog progressDialog = null;
	private TextView tv_log_time, tv_log_back, tv_log_go,tv_refresh;
	private TextView listview_nulltext;
	private int m_year;
	private int m_month;
	private int m_day;
	private String time;
	private  JSONObject jsonResult;//大json解析器
	/**
	 * Row data for the adapter; index i here matches index i of the am and pm review lists built
	 * in the handler, and item clicks look rows up by position.
	 */
	private List<LogPersonalDao> mEntityList =new ArrayList<LogPersonalDao>(); 
	private LogUserListAdapter mListViewAdapter;
	private Context mContext;
	private Thread mThread;	
	/**
	 * Counts onResume calls; 0 means the first resume straight after onCreate, which skips the
	 * duplicate load.
	 */
	private int Flag_fir=0; //判断是否第一次进入
	private int datetime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.log_personlist);
		
		tv_refresh=(TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads without showing a progress dialog; the handler's dismiss acts on
				// whatever dialog progressDialog last referenced.
				loadingData();
			}
		});

		getDate();
		
		log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.userName);
		super.onCreate(savedInstanceState);
		// Not cancelable; only handleMessage dismisses it, once the worker thread posts a result
		// or a failure.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
				false);

		listView = (ListView) this.findViewById(R.id.lp_lv);
		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		tv_log_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取的日志时间
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}

				// Integer.valueOf parses a leading zero as a normal digit, so "03" becomes 3 and
				// the month becomes 2; month 1 drops to 0 and is wrapped below.
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				// Wraps January back to December of the previous year, for example year Y month 1
				// becomes year Y-1 month 12.
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year = temp_year - 1;
				}

				new StringBuilder(y + "-").append(new StringBuilder(m).append("-"));
				tv_log_time.setText(new StringBuilder(String.valueOf(temp_year))
						.append("年").append(temp_mon).append("月工作日志"));
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				s.append(temp_year)
						.append(temp_mon < 10 ? "0" + temp_mon
								: temp_mon).append("01");

				// Rebuilds the month as "yyyy-MM" with a zero-padded month, the format the server
				// request and LOG_P_TIME use.
				StringBuilder temp2 = a.append(temp_year).append("-")
						.append(temp_mon<10?"0"+temp_mon:temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-","");
				progressDialog = ProgressDialog.show(LogUserListActivity.this,
						"请稍等...", "信息加载中...", true, false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();

				// The request reads LOG_P_TIME, which is set above, so updating LogTime after
				// starting the load does not change what is fetched.
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		tv_log_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取的日志时间
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				// Wraps December forward to January of the next year, for example year Y month 12
				// becomes year Y+1 month 1.
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year = temp_year + 1;
				}

				new StringBuilder(y + "-").append(new StringBuilder(m).append("-"));
				tv_log_time.setText(new StringBuilder(String.valueOf(temp_year))
						.append("年").append(temp_mon).append("月工作日志"));
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				String
						.valueOf(s.append(temp_year)
								.append(temp_mon < 10 ? "0" + temp_mon
										: temp_mon).append("29"))
						.replace("-", "");
				StringBuilder temp2 = a.append(temp_year).append("-")
						.append(temp_mon<10?"0"+temp_mon:temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-","");
				progressDialog = ProgressDialog.show(LogUserListActivity.this,
						"请稍等...", "信息加载中...", true, false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				
				// Stored as yyyyMM, so the next arrow click starts from the month just shown.
				LogStaticParam.LogTime =  Integer.valueOf(timetemp);
			}
		});
		setDateTime();
		mEntityList.clear();
		// The first load uses whatever LOG_P_TIME already holds; setDateTime fills only the local
		// time field and LogTime, not LOG_P_TIME.
		loadingData();
	}
	/**
	 * Any exception, including failures inside HttpComm.getData, sends what=2 to the handler.
	 * Success stores the reply in the shared jsonResult field before sending what=1, so the
	 * handler reads the newest reply.
	 */
	public void loadingData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// 请求所选月份的日志数据
					JSONObject param = new JSONObject();
					param.put("daily_month", LogStaticParam.LOG_P_TIME);
					param.put("agentPortid", LogStaticParam.USER_PORT_ID);
					jsonResult = HttpComm.getData("mGetDailySelf", param);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	/**
	 * Built on the activity's thread, so handleMessage runs on the main looper and may touch
	 * views; what=1 means a reply is ready, and every other value shows the refresh button.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			JSONArray result;
			progressDialog.dismiss();
			switch (msg.what) {

			case 1:

				try {

					// Only errorCode 0 counts as success; a null reply or any other code hides
					// both the list and the empty text and shows the refresh button.
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {

						mEntityList.clear();
						result = jsonResult.getJSONArray("result");
						
						System.out.println(result.toString());
						LogPersonalDao ld = null;
						List<ReviewDao> amList = new ArrayList<ReviewDao>();
						List<ReviewDao> pmList = new ArrayList<ReviewDao>();
						
						if (result.length() > 0) {

							for (int i = 0; i < result.length(); i++) {

								JSONObject row = (JSONObject) result.get(i);
								ld = new LogPersonalDao();
								ld.setAdd_time(row.getString("add_day"));
								ld.setAm_content(row.getString("amContent"));
								ld.setPm_content(row.getString("pmContent"));
								// Content mirrors the morning text; the afternoon text is kept
								// only in pm_content.
								ld.setContent(row.getString("amContent"));
								ld.setDailyid(row.getString("dailyid"));
								ld.setIs_outside(row.getString("is_outside"));
								ld.setIs_holiday(row.getString("is_holiday"));
								mEntityList.add(ld);
								
								JSONArray amArray = row.getJSONArray("amReview");
								ReviewDao amDao = new ReviewDao();
								// Only the first review in each array is used; when the array is
								// empty, a blank ReviewDao is still added, so the review lists
								// stay the same length as mEntityList.
								if(amArray.length()>0){
									JSONObject amObj = (JSONObject) amArray.get(0);
									amDao.setId(amObj.getString("id"));
									amDao.setReview_content(amObj.getString("review_content"));
									amDao.setReview_time(amObj.getString("review_time"));
									amDao.setReview_username(amObj.getString("review_username"));
								}
								amList.add(amDao);
								
								
								JSONArray pmArray = row.getJSONArray("pmReview");
								ReviewDao pmDao = new ReviewDao();
								if(pmArray.length()>0){
									
									JSONObject pmObj = (JSONObject) pmArray.get(0);
									pmDao.setId(pmObj.getString("id"));
									pmDao.setReview_content(pmObj.getString("review_content"));
									pmDao.setReview_time(pmObj.getString("review_time"));
									pmDao.setReview_username(pmObj.getString("review_username"));
								}
								pmList.add(pmDao);
							}

							mListViewAdapter = new LogUserListAdapter(mContext,
								mEntityList,amList,pmList);
						
							listView.setAdapter(mListViewAdapter);

							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									Intent intent = new Intent();

									intent.setClass(mContext, LogView.class);
									// 传递日志Id到LogView界面
									intent.putExtra("dailyid",
											mEntityList.get(arg2).getDailyid());
									// 传递时间到LogView界面
									intent.putExtra("time",
											mEntityList.get(arg2).getAdd_time());
									// The "user" flag tells LogView which loading path to follow
									// for a personal log.
									intent.putExtra("flag", "user");// 通过标记控制界面加载方式

									startActivity(intent);
								}

							});

							listview_nulltext.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							tv_refresh.setVisibility(View.GONE);
							mListViewAdapter.notifyDataSetChanged();
						} else {
							// A successful reply with an empty result shows the no-data text
							// instead of the refresh button.
							listview_nulltext.setVisibility(View.VISIBLE);
							listview_nulltext.setText("暂无数据");
							listView.setVisibility(View.GONE);
							tv_refresh.setVisibility(View.GONE);
						}
					} else {
						listview_nulltext.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A missing key or a wrong type in any row lands here, and the refresh button
					// is shown.
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
					
					listview_nulltext.setVisibility(View.GONE);
					tv_refresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} catch (Exception e) {
					
					Log.e("loguser",String.valueOf(e));
					listview_nulltext.setVisibility(View.GONE);
					tv_refresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 2:
				listview_nulltext.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				break;
			default:
				
				listview_nulltext.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			}
		}
	};

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Derives the header and LogTime from the shared year and month, for example year Y month 3
	 * gives time "Y-03" and LogTime Y03 as an integer.
	 */
	private void setDateTime() {

		mYear = LogStaticParam.LOG_YEAR;
		mMonth = LogStaticParam.LOG_MONTH;
		mDay = 1;

		time = mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth);

		LogStaticParam.LogTime = Integer.valueOf(String.valueOf(mYear)
				+ String.valueOf(mMonth < 10 ? "0" + mMonth : mMonth));
		tv_log_time.setText(new StringBuilder().append(mYear).append("年")
				.append(mMonth).append("月工作日志"));

	}

	/**
	 * Formats the current month as "yyyy-MM", then strips the dash, so LogDate ends up as a yyyyMM
	 * integer.
	 */
	public void getDate() {
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String datetime1 = formatter.format(date);
		datetime = Integer.valueOf(datetime1.replace("-", ""));
		LogStaticParam.LogDate = datetime;
	}

	@Override
	protected void onResume() {
		// Clears the list the adapter was built from and notifies the adapter, before any reload
		// brings fresh rows.
		mEntityList.clear();
		if (mListViewAdapter != null) {
			mListViewAdapter.notifyDataSetChanged();
		}
		Log.w("userlist", "user日志列表");
		// Skipped on the first resume; later resumes, such as returning from LogView, refetch the
		// month in LOG_P_TIME and redraw the header from LOG_YEAR and LOG_MONTH.
		if(Flag_fir!=0){
			progressDialog = ProgressDialog.show(LogUserListActivity.this,
					"请稍等...", "信息加载中...", true, false);
			loadingData();
			
			tv_log_time.setText(new StringBuilder()
			.append(LogStaticParam.LOG_YEAR).append("年")
			.append(LogStaticParam.LOG_MONTH)
			.append("月工作日志"));
		}
		Flag_fir++;
		log_text_name.setText(LogStaticParam.userName);
		super.onResume();
	}

}
