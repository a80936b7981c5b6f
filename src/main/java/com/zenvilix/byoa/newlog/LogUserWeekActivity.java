/*
 * Shows one user's weekly plans for a chosen month and lets the user step back or forward a month
 * at a time. The month is kept in LogStaticParam static fields (LOG_YEAR, LOG_MONTH, LOG_P_TIME,
 * LogTime), which the buttons rewrite before each reload. loadingData sends the request on a
 * worker thread and stores the reply in jsonResult. The worker then posts to handler, which
 * dismisses the progress dialog and rebuilds the list on the main thread. Tapping a row opens
 * LogWView with that row's fields, and every resume after the first reloads the list.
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

/**
 * 用户日志-周计划列表
 */
public class LogUserWeekActivity extends BaseActivity{
	// 定义上下文
	private Context mContext; 
	// 用于显示Dialog
	private ProgressDialog progressDialog = null;
	/**
	 * Written by the worker thread in loadingData and read by handler once the worker's message
	 * arrives.
	 */
	private JSONObject jsonResult;
	// 定义线程 
	private Thread mThread;
	// 列表控件
	ListView listView;
	// 日志列表适配器
	private LogWeekAdapter l_adapter;
	// 实体链表
	private List<LogDao> mEntityList = new ArrayList<LogDao>();
	// 数据加载提示
	private TextView listview_nulltext;
	// 头部年-月-时间
	private TextView tv_log_time;
	/**
	 * Month as "yyyy-MM", for example "2024-03"; it is the value copied into
	 * LogStaticParam.LOG_P_TIME before a reload.
	 */
	private String time;
	// 时间选择
	private TextView tv_log_back,tv_log_go;
	/**
	 * Current month as a yyyyMM integer, set by getDate.
	 */
	private int datetime;
	// 用户名
	TextView log_text_name;

	
	private int m_year,m_month,m_day;
		
	private static final int DATE_DIALOG_ID = 1;				
	private static final int SHOW_DATAPICK = 0; 
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Counts onResume calls so that the first resume, which follows onCreate's own load, does not
	 * fetch a second time.
	 */
	private int Flag_fir=0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext=this;
		setContentView(R.layout.log_test_personlist);	
		getDate();
		log_text_name=(TextView)findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.userName);
		super.onCreate(savedInstanceState);
		// The dialog cannot be cancelled, so it stays up until handler dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...",
						        true, false);
		listView=(ListView)findViewById(R.id.lp_lv);
		tv_log_time=(TextView)findViewById(R.id.log_person_time);
		tv_log_back=(TextView)findViewById(R.id.log_mon_back);
		tv_log_go=(TextView)findViewById(R.id.log_mon_go);
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		//后退
		tv_log_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// LogTime holds the shown month as yyyyMM, so characters 0 to 4 are the year and 4
				// to 6 are the month.
				String logTime=String.valueOf(LogStaticParam.LogTime);
				String y=logTime.substring(0, 4);
				String m=logTime.substring(4, 6);
				int firstmon = 0;
				if (logTime.substring(4, 5).equals("0")) {
					m.replace("0","");
				}
				// Integer.valueOf accepts a leading zero, so "03" gives 3 and the previous month
				// is 2.
				firstmon = Integer.valueOf(m)-1;
				int nextyear=Integer.valueOf(y);
				// Wraps January back to December of the previous year: 202401 gives month 12 and
				// year 2023.
				if(firstmon<=0){
					firstmon=12;
					nextyear--;
				}
				new StringBuilder()
				.append(y + "-")
                .append(m + "-");
				tv_log_time.setText(new StringBuilder().append(
						nextyear + "年").append(
                        firstmon).append("月周计划"));
				LogStaticParam.LOG_YEAR=nextyear;
				LogStaticParam.LOG_MONTH=firstmon;
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				s.append(nextyear)
						.append((firstmon<10) ? ("0" + firstmon)
                                : (firstmon)).append("01");
				StringBuilder temp2=a.append(nextyear)
                .append("-")
                .append(firstmon<10?("0" + firstmon)
                                : (firstmon));
				// For example, year 2023 and month 12 give "2023-12"; a one-digit month gets a
				// leading zero.
				time=String.valueOf(temp2);
				String timetemp=time.replace("-", "");
				progressDialog = ProgressDialog.show(LogUserWeekActivity.this, "请稍等...", "信息加载中...",
				        true, false);
				// LOG_P_TIME must be set before loadingData starts, because the worker thread
				// reads it as query_month.
				LogStaticParam.LOG_P_TIME=time;
				mEntityList.clear();
				loadingData();
				// LogTime is written only after the request starts; as an int without dashes,
				// "2023-12" becomes 202312.
				LogStaticParam.LogTime=Integer.valueOf(timetemp);
			
			}
		});
		//前进
		tv_log_go.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				String logTime=String.valueOf(LogStaticParam.LogTime);
				String y=logTime.substring(0, 4);
				String m=logTime.substring(4, 6);
				int firstmon = 0;
				if (logTime.substring(4, 5).equals("0")) {
					m.replace("0","");
				}
				firstmon = Integer.valueOf(m)+1;
				int nextyear=Integer.valueOf(y);
				// Wraps December forward to January of the next year: 202412 gives month 1 and
				// year 2025.
				if(firstmon>=13){
					firstmon=1;
					nextyear++;
				}
				new StringBuilder()
				.append(y + "-")
                .append(m + "-");
				tv_log_time.setText(new StringBuilder().append(
						nextyear + "年").append(
                        firstmon).append("月周计划"));
				LogStaticParam.LOG_YEAR=nextyear;
				LogStaticParam.LOG_MONTH=firstmon;
				StringBuilder s = new StringBuilder();
				StringBuilder a = new StringBuilder();
				String.valueOf(s.append(nextyear)
						.append((firstmon<10) ? ("0" + firstmon)
                                : (firstmon)).append("29")).replace("-", "");
				StringBuilder temp2=a.append(nextyear)
                .append("-")
                .append(firstmon<10?("0" + firstmon)
                                : (firstmon));
				time=String.valueOf(temp2);
				String timetemp=time.replace("-", "");
				progressDialog = ProgressDialog.show(LogUserWeekActivity.this, "请稍等...", "信息加载中...",
				        true, false);
				LogStaticParam.LOG_P_TIME=time;
				mEntityList.clear();
				loadingData();
				// Updating LogTime to the new yyyyMM lets the next click step on from this month.
				LogStaticParam.LogTime=Integer.valueOf(timetemp);
			}
		});
		// Rebuilds time, LogTime and the header from LOG_YEAR and LOG_MONTH before the first load.
		setDateTime();
		mEntityList.clear();
		loadingData();
	}
	/**
	 * Sends query_month and user_portid to the "mGetWeekly" call off the main thread. Message 1
	 * means a reply was stored in jsonResult, and message 2 means the call threw an exception.
	 */
	public void loadingData() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();	
					param.put("query_month", LogStaticParam.LOG_P_TIME);
					param.put("user_portid", LogStaticParam.USER_PORT_ID);
					jsonResult = HttpComm.getData("mGetWeekly", param);
					Message localMessage = new Message();
					localMessage.what =1;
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
	 * Runs on the main thread, so it can touch views. The dialog is dismissed first for every
	 * message type.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					mEntityList.clear();
					// A null reply, or one whose errorCode is not 0, shows the empty-list text in
					// the same way as an empty result array.
					if (jsonResult!=null&&jsonResult.getInt("errorCode") == 0) {
						
						JSONArray result = jsonResult.getJSONArray("result");
						if (result.length()> 0) {
							listview_nulltext.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
								for (int i = 0; i < result.length(); i++) {
									JSONObject _perRow = (JSONObject) result.get(i);
									LogDao ld = new LogDao();
									// Joins the year and week number into one label, for example
									// "2024" and "10" give "2024年第10周"; the week's start and end
									// days are joined with "至".
									ld.setAdd_time(_perRow.getString("add_year")+"年第"+_perRow.getString("add_weeks")+"周"); // 写入时间
									ld.setAmContent(_perRow.getString("content"));
									ld.setDailyid(_perRow.getString("weeklyid"));
									ld.setWeek_day(_perRow.getString("week_startday")+"至"+_perRow.getString("week_endday"));
									ld.setDisplay_name(_perRow.getString("display_name"));
									ld.setAdd_day(_perRow.getString("add_time"));
									mEntityList.add(ld);
								}								
								// A new adapter is built on every successful load, over the same
								// mEntityList instance.
								l_adapter=new LogWeekAdapter(LogUserWeekActivity.this, mEntityList);
								listView.setAdapter(l_adapter);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									Intent intent = new Intent();										
									// Row position arg2 indexes mEntityList directly, so the list
									// must not change between display and click.
									intent.putExtra("dailyid",mEntityList.get(arg2).getDailyid());
									intent.putExtra("time",mEntityList.get(arg2).getAdd_time());	
									intent.putExtra("content",mEntityList.get(arg2).getAmContent());
									intent.putExtra("date",mEntityList.get(arg2).getAdd_day());
									// The "user" flag is passed to LogWView along with the row's
									// id, week label, content and add time.
									intent.putExtra("flag","user");										
									intent.setClass(LogUserWeekActivity.this, LogWView.class);
									startActivity(intent);
									}
								});
						}else{
							listview_nulltext.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}else{
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());				
				} catch (Exception e) {
				}
				break;	
		// On a failed request the only visible effect is the dismissed dialog; the old list state
		// stays as it was.
		case 2:
			break;
		default:
			Log.e(LogUserWeekActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			break;
		}
	}
	};
	/**
	 * mDay is fixed at 1. Month 3 of 2024 gives time "2024-03", LogTime 202403 and the header
	 * "2024年3月周计划".
	 */
	private void setDateTime() {
		mYear = LogStaticParam.LOG_YEAR;
		mMonth = LogStaticParam.LOG_MONTH;
        mDay = 1;
        
        final StringBuffer sbtime = new StringBuffer();
        sbtime.append(mYear)
		.append("-")
        .append((mMonth < 10) ? ("0" + mMonth)
                : (mMonth));       
        time=sbtime.toString();
        LogStaticParam.LogTime=Integer.valueOf(new StringBuilder().append(
				String.valueOf(mYear)).append(
				String.valueOf((mMonth < 10) ? ("0" + mMonth) : (mMonth)))
				.toString());
	         tv_log_time.setText(new StringBuilder().append(
					mYear + "年").append(
	                        mMonth).append("月周计划"));    
    }
	/**
	 * Records the current month as a yyyyMM integer in LogStaticParam.LogDate; for example, March
	 * 2024 gives 202403.
	 */
	public void getDate() {
		 Date date=new Date();
		 Calendar calendar = new GregorianCalendar(); 
		    calendar.setTime(date); 
		    date=calendar.getTime();
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		    datetime=Integer.valueOf(formatter.format(date).replace("-", ""));
				LogStaticParam.LogDate=datetime;
	 }
	@Override
	protected void onResume() {
		// The list is emptied before the adapter is reattached, so the rows stay blank until the
		// next load fills them.
		mEntityList.clear();
		if (l_adapter != null) {
			listView.setAdapter(l_adapter);
		}
		// Skipped on the first resume; on later ones, such as after returning from LogWView, the
		// current month is fetched again and the header is rebuilt from LOG_YEAR and LOG_MONTH.
		if(Flag_fir!=0){
    		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...",
			        true, false);
    		loadingData();
    		tv_log_time.setText(new StringBuilder().append(LogStaticParam.LOG_YEAR + "年").append(LogStaticParam.LOG_MONTH).append("月周计划"));
	}
    	Flag_fir++;
    	log_text_name.setText(LogStaticParam.userName);
		super.onResume();
	}
	

}
