/*
 * Shows one user's monthly plans for a chosen month and lets the user step to the previous or next
 * month. The month is kept in two forms: an integer yyyyMM in LogStaticParam.LogTime, and a
 * "yyyy-MM" string in LogStaticParam.LOG_P_TIME. Each arrow click works out the new month from
 * LogTime, updates the label and the static year and month, and then calls loadingData. That
 * method queries "mGetMonthly" on a worker thread; the handler then fills mEntityList and the list
 * adapter and switches between the list and the empty-text view. The handler dismisses
 * progressDialog on every message, so a dialog is shown before each load.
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
import android.widget.BaseAdapter;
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

public class LogUserMonthActivity extends BaseActivity{//实现listview的点击事件！！！待优化~~~~~~~~~~~~~~~~~~~~~~~~~
	private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;
    private int mYear;
    private int mMonth;
    private int mDay;
	private TextView tv_log_time;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private Context mContext;
	private Thread mThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.log_test_personlist);
		
		// getDate stores the current month as yyyyMM in LogStaticParam.LogDate; it does not touch
		// the month being viewed.
		getDate();//获取当前系统时间
		log_text_name=(TextView)findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.userName);
		super.onCreate(savedInstanceState);
		
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...",true,false);
		listView = (ListView) findViewById(R.id.lp_lv);
		
		tv_log_time = (TextView)findViewById(R.id.log_person_time);
		tv_log_back = (TextView)findViewById(R.id.log_mon_back);
		tv_log_go = (TextView)findViewById(R.id.log_mon_go);
		listview_nulltext= (TextView)findViewById(R.id.listview_nulltext);
	
		tv_log_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// LogTime is read as six digits, year then month, so 202403 gives y "2024" and m
				// "03". setDateTime sets it in onCreate before any click can happen.
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,6);
				int temp_mon;
				int temp_year ;
				if(String.valueOf(LogStaticParam.LogTime).substring(4,5).equals("0")){
					String temp = m.replace("0", "");
				}
				// Integer.valueOf parses "03" as 3 even with the leading zero.
				temp_mon = Integer.valueOf(m)-1;
				temp_year = Integer.valueOf(y);
				// Stepping back from January wraps to December of the year before: 202401 gives
				// month 0, which becomes 12, year 2023.
				if(temp_mon <=0){
					//月份超出范围
					temp_mon = 12;
					temp_year = temp_year-1;
				}
					StringBuilder s = new StringBuilder().append(String.valueOf(y)+"-");
					s.append(m+"-");
					tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon+"月月计划");
					LogStaticParam.LOG_YEAR = temp_year;
					LogStaticParam.LOG_MONTH = temp_mon;
					StringBuilder l = new StringBuilder();//正确日期
					StringBuilder a =new StringBuilder();//月份日期
					// The month is padded to two digits, so 3 becomes "03" and 12 stays "12". This
					// keeps LogTime at six digits for the substring calls on the next click.
					String temp1=temp_mon < 10? "0" + temp_mon : temp_mon+"";
					String frontend ="";
					String rearend = "";
					String timetemp = "";
					l.append(temp_year).append(temp1).append("01");
					frontend = String.valueOf(l);
					a.append(temp_year).append("-").append(temp1);
					rearend = String.valueOf(a);
					// For 2023 and 12, time becomes "2023-12" and is sent as query_month through
					// LOG_P_TIME, while timetemp "202312" becomes the new LogTime.
					time = rearend;
					timetemp = time.replace("-","") ; 
					
					progressDialog = ProgressDialog.show(LogUserMonthActivity.this, "请稍等...", "信息加载中...",true,false);	
					LogStaticParam.LOG_P_TIME = time;
					mEntityList.clear();
					loadingData();
					// LogTime is updated after the load starts; the worker thread reads only
					// LOG_P_TIME, which was already set above.
					LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		
		tv_log_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,6);
				
				int temp_mon;
				int temp_year ;
				if(String.valueOf(LogStaticParam.LogTime).substring(4,5).equals("0")){
					String temp = m.replace("0", "");
				}
				temp_mon = Integer.valueOf(m)+1;
				temp_year = Integer.valueOf(y); 
				// Stepping forward from December wraps to January of the next year: 202412 gives
				// month 13, which becomes 1, year 2025.
				if(temp_mon >=13){
					//月份超出范围
					temp_mon = 1;
					temp_year = temp_year+1;
				}
				StringBuilder s = new StringBuilder().append(String.valueOf(y)+"-");
				s.append(m+"-");
				tv_log_time.setText(String.valueOf(temp_year)+"年"+temp_mon+"月月计划");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder l = new StringBuilder();//正确日期
				StringBuilder a =new StringBuilder();//月份日期
				String lastDay = temp_mon < 10? "0" + temp_mon : temp_mon+"";
				String frontend ="";
				String rearend = "";
				String timetemp = "";
				l.append(temp_year).append(lastDay).append("29");
				frontend = String.valueOf(l).replace("-","");
			
				a.append(temp_year).append("-").append(lastDay);
				rearend = String.valueOf(a);
				time = rearend;
				timetemp = time.replace("-","") ; 
				progressDialog = ProgressDialog.show(LogUserMonthActivity.this, "请稍等...", "信息加载中...",true,false);	
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		//按当前查询月份设定时间
		setDateTime();
		// This first load sends whatever LOG_P_TIME already holds, because setDateTime sets only
		// time and LogTime.
		mEntityList.clear();
		loadingData();
	}
	private String time;
	
	/**
	 * The request runs off the UI thread. what 1 means the call returned, even if jsonResult is
	 * null. what 2 means building the request or calling getData threw.
	 */
	public void loadingData(){
		
			new Thread() {
				@Override
				public void run() {
					try{
						JSONObject param = new JSONObject();						
						// 参数名为后台定义的参数名，参数值赋需要传到后台的值 参数不固定
						param.put("query_month",LogStaticParam.LOG_P_TIME);
						param.put("user_portid",LogStaticParam.USER_PORT_ID);
						jsonResult = HttpComm.getData("mGetMonthly",param);
						Message localMessage = new Message();
						localMessage.what = 1;
						handler.sendMessage(localMessage);
					}catch(Exception localException){
						localException.printStackTrace();
						Message localMessage = new Message();
						localMessage.what = 2;
						handler.sendMessage(localMessage);
					}
				}
			}.start();
	}
	
	ListView listView;
	private List<LogDao> mEntityList = new ArrayList<LogDao>();
	private ProgressDialog progressDialog = null;
	private LogMonthAdapter l_adapter;
	private JSONObject jsonResult;
	private TextView log_text_name;
	private TextView listview_nulltext;
	/**
	 * The handler is created when the activity is built, so handleMessage runs on the main thread
	 * and can touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					mEntityList.clear();
					// Rows are shown only when errorCode is 0. A null reply or any other code
					// shows an alert and the empty-text view.
					if (jsonResult != null && jsonResult.getInt("errorCode")==0) {
						JSONArray result = jsonResult.getJSONArray("result");
						if (result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject _perRow = (JSONObject) result.get(i);
								LogDao ld = new LogDao();
								ld.setAmContent(_perRow.getString("content"));//内容
								// The monthly id is stored in LogDao's dailyid field and is passed
								// on under the "dailyid" extra.
								ld.setDailyid(_perRow.getString("monthlyid"));//ID
								// The label joins year and month with Chinese units, for example
								// "2024" and "3" give "2024年3月".
								ld.setAdd_day(_perRow.getString("add_year")+"年"+_perRow.getString("add_month")+"月");//月份
								ld.setDisplay_name(_perRow.getString("display_name"));//用户名
								mEntityList.add(ld);
							}
							l_adapter = new LogMonthAdapter(LogUserMonthActivity.this,mEntityList);//实体类数据
							listView.setAdapter(l_adapter);
							// The click listener reads mEntityList at click time, using the
							// clicked position as the index.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
									Intent intent = new Intent();
									intent.putExtra("dailyid", mEntityList.get(arg2).getDailyid());
									intent.putExtra("time", mEntityList.get(arg2).getAdd_day());
									intent.putExtra("content",mEntityList.get(arg2).getAmContent());
									// The "user" flag tells LogMView which list opened it.
									intent.putExtra("flag","user");
									intent.setClass(LogUserMonthActivity.this, LogMView.class);
									startActivity(intent);
								}
							});
							listview_nulltext.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							listview_nulltext.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);		
						}
					} else {
						new AlertDialog.Builder(LogUserMonthActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
						listview_nulltext.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A missing JSON key is logged. Any other exception is swallowed, so the
					// dialog is gone but the views keep their previous state.
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				} catch (Exception e) {

				}
				break;
			// A failed request only shows the alert; the list and empty-text views are left as
			// they were.
			case 2:
				new AlertDialog.Builder(LogUserMonthActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
				break;
			// loadingData sends only 1 or 2, so this branch runs only for other message codes.
			default:
				Toast.makeText(LogUserMonthActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(LogUserMonthActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	private int m_year;
    private int m_month;
    private int m_day;
    /**
     * The month shown comes from LogStaticParam.LOG_YEAR and LOG_MONTH, and the day is fixed at 1.
     */
    private void setDateTime(){
		mYear = LogStaticParam.LOG_YEAR;
	    mMonth = LogStaticParam.LOG_MONTH;
	    mDay = 1;
	    StringBuffer sbtime = new StringBuffer();
	    sbtime.append(mYear).append("-").append(mMonth<10? "0" + mMonth : mMonth);//设定时间
	    time = sbtime.toString();
	    // Year 2024 and month 3 build "202403", which parses to 202403, the same six-digit form
	    // the arrow handlers slice.
	    LogStaticParam.LogTime = Integer.valueOf(
	    		String.valueOf(mYear)
	    		+String.valueOf(mMonth<10? "0" + mMonth : mMonth)
	    		);
	    tv_log_time.setText(mYear + "年"+ mMonth + "月月计划");
	}
	  //获取系统当前时间
	private int datetime;
	public void getDate(){
		Date date=new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date=calendar.getTime();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM");
		
		// "yyyy-MM" output such as "2024-03" loses its dash and becomes 202403.
		datetime = Integer.valueOf(formatter.format(date).replace("-",""));
		LogStaticParam.LogDate = datetime;
	}
	private int Flag_fir =0;
	@Override
	protected void onResume() {
		// The list is emptied and the adapter refreshed, so old rows are not shown while a reload
		// is pending.
		mEntityList.clear();
		if (listView.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		// The first resume follows onCreate, which has already started a load. Only later resumes,
		// such as returning from LogMView, reload for the month in LOG_P_TIME and redraw the label
		// from LOG_YEAR and LOG_MONTH.
		if(Flag_fir != 0){
			progressDialog = ProgressDialog.show(LogUserMonthActivity.this, "请稍等...", "信息加载中...",true,false);	
			loadingData();	
			tv_log_time.setText(LogStaticParam.LOG_YEAR+"年"+LogStaticParam.LOG_MONTH+"月月计划");
		}
		Flag_fir = Flag_fir+1;
		log_text_name.setText(LogStaticParam.userName);
		super.onResume();
	}
}
