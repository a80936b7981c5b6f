/*
 * Shows one day's work-log entries grouped by department, lets the user step a day back or forward
 * or pick a date, and filters the list by group. After onCreate, each later date change sets the
 * shared time string, shows a progress dialog and calls loadingData. loadingData's background
 * thread fetches the logs and posts message 1 or 2 to handler. handler parses the reply into
 * lookup maps and a flat row list, where each department starts with a placeholder header row.
 * CreatDialog uses those maps to rebuild the list through selectGroup or selectGroupAll, while
 * StaticParam.LogTime and LogDate hold the shown and current day as yyyyMMdd numbers and decide
 * whether the forward arrow shows.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.StaticParam;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogAllListActivity extends BaseGustureActivity {
	private LogTabWidgetAdadter mListViewAdapter;
	ListView listView;
	private Context mContext;
	private TextView tv_log_time, tv_log_back, tv_log_go, listViewNullText;
	private ImageButton log_go, log_back;
	private Button btn_log_st, log_select;
	/**
	 * The shown date, with mMonth zero-based as in Calendar (a month string of 03 becomes 2).
	 * datetime keeps today's yyyyMMdd number as set by getDate.
	 */
	private int mYear, mMonth, mDay, datetime;
	/**
	 * Result object of the last successful fetch; selectGroup and selectGroupAll rebuild rows from
	 * it without another server request.
	 */
	private JSONObject result;
	private JSONArray info;
	private String cDate;
	String soapMethod;
	private Thread mThread;
	private LinearLayout mLoadLayout;
	private String time;
	private ProgressDialog progressDialog = null;
	private static final int SHOW_DATAPICK = 0;  
	private static final int DATE_DIALOG_ID = 1;
	private static final int DIALOG_1 = 1;
	List<LogDao> perResult;
	private String[] mItems;
	private boolean [] areaState;
	/**
	 * flag is set to 1 whenever a new day loads, which tells CreatDialog to drop the previous
	 * group choice. GroupIdTemp holds the dep_groupID of the most recently parsed entry.
	 */
	private int GroupIdTemp, flag = 0;
	private String[] areas;
	private ListView areaCheckListView;
	private JSONObject jsonResult;
	/**
	 * Rows for the full list in display order: for each department, a header row whose fields are
	 * "-1" and whose depid is "-" plus the department id, then that department's entries.
	 * LogDaoTempList holds the same layout for one group.
	 */
	List<LogDao> LogDaoList = new ArrayList<LogDao>(),
					LogDaoTempList = new ArrayList<LogDao>();
	/**
	 * Order numbers taken from the part of each result key before the underscore; once sorted they
	 * set the department sequence.
	 */
	List<Integer> resultList = new ArrayList<Integer>();
	List<Integer> pxList = new ArrayList<Integer>();
	/**
	 * Department ids from the part after the underscore, in key iteration order; handed to the
	 * adapter with the rows.
	 */
	List<String> resultListTemp = new ArrayList<String>(); 
	List<String> result1 = new ArrayList<String>(); 
	/**
	 * Dialog choices: the fixed all-groups entry first, then one local group name per distinct
	 * group id.
	 */
	List<String> groupNameL = new ArrayList<String>();
	List<Integer> groupIDLTemp = new ArrayList<Integer>();
	List<Integer> groupIDL = new ArrayList<Integer>();
	List<String> depL = new ArrayList<String>();
	List<Integer> resultTempList = new ArrayList<Integer>();
	/**
	 * Lookup tables filled from result keys of the form order_department: map goes from order to
	 * department id, map1 from order to full key, mapTemp from department id to order, depMap from
	 * department id to full key, gdMap from department id to group id, and mapGroup from group
	 * name to group id.
	 */
	Map<String, Integer> mapGroup = new HashMap<String, Integer>();
	Map<Integer, String> map = new HashMap<Integer, String>();
	Map<Integer, Integer> mapTemp = new HashMap<Integer, Integer>();
	Map<Integer, String> map1 = new HashMap<Integer, String>();
	Map<String, String> depMap = new HashMap<String, String>();
	Map<String, Integer> gdMap = new HashMap<String, Integer>();
	/**
	 * Index of the chosen item in the group dialog, where -1 means none; it survives reopening
	 * unless flag clears it.
	 */
	int mSingleChoiceID=-1; 
	String perXmlStr = "";
	/**
	 * Runs on the main thread with the outcome of loadingData: what 1 means the request returned
	 * (jsonResult may still be null), and what 2 means it threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message paramAnonymousMessage) {
			if (paramAnonymousMessage.what == 1) {
				try {
					if (jsonResult != null) {
						// A non-zero errorCode leaves the lists as they were; the finally block
						// still removes the progress dialog.
						if (jsonResult.getInt("errorCode") == 0) {
							Log.i("日志汇总", jsonResult.toString());
							resultList.clear();
							resultListTemp.clear();
							LogDaoList.clear();
							result = jsonResult.getJSONObject("result");
							// Keys must have the form order_department with numeric parts. A key
							// such as 3_15 gives order 3 and department 15 and fills every lookup
							// table.
							Iterator it = result.keys();
							map.clear();
							map1.clear();
							depMap.clear();
							while (it.hasNext()) {
								String key = it.next().toString();
								String[] keyarr = key.split("_");
								map.put(Integer.parseInt(keyarr[0]), keyarr[1]);
								map1.put(Integer.parseInt(keyarr[0]), key);
								mapTemp.put(Integer.parseInt(keyarr[1]), Integer.parseInt(keyarr[0]));
								result1.add(key);
								resultListTemp.add(keyarr[1]);
								resultList.add(Integer.parseInt(keyarr[0]));
								depMap.put(keyarr[1], key);
							}
							// Sorting by order number fixes the department sequence instead of
							// relying on the key iteration order of the JSONObject.
							Collections.sort(resultList);
							groupIDLTemp.clear();
							groupIDL.clear();
							groupNameL.clear();
							gdMap.clear();
							// Builds the flat row list: a header row for the department, then one
							// row per entry in its array.
							for (int i = 0; i < resultList.size(); i++) {
									info = result.getJSONArray(map1.get(resultList.get(i)));
									LogDao ldTmp = new LogDao();
									// Header row: a dailyid of "-1" makes the click listeners
									// ignore it, and depid carries the department id with a
									// leading minus.
									ldTmp.setAdd_time("-1");
									ldTmp.setDailyid("-1");
									ldTmp.setPic("-1");
									ldTmp.setDepid("-" + map.get(resultList.get(i)));
									ldTmp.setUpdate_time("-1");
									ldTmp.setAdd_day("-1");
									ldTmp.setAmContent("-1");
									ldTmp.setPmContent("-1");
									ldTmp.setUser_portid("-1");
									ldTmp.setPx("-1");
									LogDaoList.add(ldTmp);
								for (int j = 0; j < info.length(); j++) {
									JSONObject infoobj = info.getJSONObject(j);
									LogDao ld = new LogDao();
									ld.setAdd_time(infoobj.getString("add_time"));
									ld.setDailyid(infoobj.getString("dailyid"));
									ld.setPic(infoobj.getString("pic"));
									ld.setDepid(infoobj.getString("depid"));
									ld.setUpdate_time(infoobj.getString("update_time"));
									ld.setAdd_day(infoobj.getString("add_day"));
									ld.setPmContent(infoobj.getString("pmContent"));
									ld.setAmContent(infoobj.getString("amContent"));
									ld.setUser_portid(infoobj.getString("view_portid"));
									ld.setPx(infoobj.getString("px"));
									ld.setDisplay_name(infoobj.getString("display_name"));
									Log.e("日志列表人员", infoobj.getString("display_name"));
									// The group id is read from every entry, but after the inner
									// loop only the last entry's value is stored in gdMap for the
									// department.
									GroupIdTemp = Integer.parseInt(infoobj.getString("dep_groupID"));
									groupIDLTemp.add(GroupIdTemp);
									LogDaoList.add(ld);
								}
								gdMap.put(map.get(resultList.get(i)), GroupIdTemp);
							}
							Log.i("分口-部门", gdMap.toString());
							// Removes duplicate group ids while keeping first-seen order, so the
							// dialog lists groups in the order their departments appear.
							for(Integer t : groupIDLTemp){
								if(!groupIDL.contains(t)){
									groupIDL.add(t);
								}
							}
							Log.i("分口ID", groupIDL.toString());
							DatabaseHelper localDatabaseHelper = new DatabaseHelper(
									getApplication());
							SQLiteDatabase localSQLiteDatabase = localDatabaseHelper
									.getReadableDatabase();
							mapGroup.clear();
							// The first choice stands for all groups; the OK handler sends it to
							// selectGroupAll rather than to a group lookup.
							groupNameL.add("全部");
							// Each group name comes from the local database by id; mapGroup lets
							// the dialog turn a chosen name back into its id.
							for(int j = 0; j < groupIDL.size(); j++){
							String groupNameTemp = localDatabaseHelper
									.queryGroupNameByGroupID(localSQLiteDatabase, groupIDL.get(j));
								groupNameL.add(groupNameTemp);
								mapGroup.put(groupNameTemp, groupIDL.get(j));
							}
							// A fresh adapter and click listener are bound to LogDaoList so
							// clicked positions match the rows just built.
							listView = (ListView) findViewById(R.id.log_listview);
							mListViewAdapter = new LogTabWidgetAdadter(mContext,
									LogDaoList, resultListTemp);
							listView.setAdapter(mListViewAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> paramAnonymousAdapterView,
										View paramAnonymousView,
										int paramAnonymousInt,
										long paramAnonymousLong) {
									String tf = LogDaoList.get(
											paramAnonymousInt).getDailyid();
									// Header rows and entries whose log id is the text null open
									// nothing.
									if ((tf.equals("null")) || tf.equals("-1")) {

									} else {
										Intent localIntent = new Intent();
										localIntent.setClass(
												LogAllListActivity.this,
												LogView.class);
										String dailyid = LogDaoList.get(
												paramAnonymousInt).getDailyid();
										DatabaseHelper localDatabaseHelper = new DatabaseHelper(
												getApplication());
										SQLiteDatabase localSQLiteDatabase = localDatabaseHelper
												.getReadableDatabase();
										// Department name is looked up locally by the row's depid;
										// when it is null or empty, a fixed fallback label is sent
										// as dep instead.
										String dep = localDatabaseHelper
												.queryDeptNameByID(
														localSQLiteDatabase,
														LogDaoList.get(
																paramAnonymousInt)
																.getDepid());
										String name = LogDaoList.get(
												paramAnonymousInt)
												.getDisplay_name();
										String time = LogDaoList.get(
												paramAnonymousInt).getAdd_day();
										
										localIntent.putExtra("dailyid", dailyid);
										localIntent.putExtra("name", name);
										if (dep == null || dep.length() == 0) {
											localIntent.putExtra("dep", "乡镇");
										} else {
											localIntent.putExtra("dep", dep);
										}
										
										localIntent.putExtra("time", time);
										localIntent.putExtra("flag", "0");
										startActivity(localIntent);
									}
								}
							});
							mListViewAdapter.notifyDataSetChanged();
						}
					} else {
						new AlertDialog.Builder(LogAllListActivity.this).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Dismisses the loading dialog whatever the outcome of parsing.
					progressDialog.dismiss();
				}
			} else if (paramAnonymousMessage.what == 2) {
				// Message 2 comes from an exception in the fetch thread.
				progressDialog.dismiss();
				new AlertDialog.Builder(LogAllListActivity.this).setMessage(
						"信息详情加载失败，请确保网络、服务正常！").show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must come before setContentView, because Android refuses window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.mContext = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.log_listall);
		// Binds an adapter to the still-empty list so the screen has a working list before the
		// first reply arrives.
		listView = (ListView) findViewById(R.id.log_listview);
		mListViewAdapter = new LogTabWidgetAdadter(this.mContext, LogDaoList,
				resultListTemp);
		listView.setAdapter(mListViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paramAnonymousAdapterView,
					View paramAnonymousView, int paramAnonymousInt,
					long paramAnonymousLong) {
				String tf = LogDaoList.get(paramAnonymousInt).getDailyid();
				if ((tf.equals("null")) || tf.equals("-1")) {

				} else {
					Intent localIntent = new Intent();
					localIntent.setClass(LogAllListActivity.this, LogView.class);
					String dailyid = LogDaoList.get(paramAnonymousInt)
							.getDailyid();
					DatabaseHelper localDatabaseHelper = new DatabaseHelper(
							getApplication());
					SQLiteDatabase localSQLiteDatabase = localDatabaseHelper
							.getReadableDatabase();
					String dep = localDatabaseHelper.queryDeptNameByID(
							localSQLiteDatabase, LogDaoList.get(
									paramAnonymousInt).getDepid());
					String name = LogDaoList.get(paramAnonymousInt)
							.getDisplay_name();
					String time = LogDaoList.get(paramAnonymousInt)
							.getAdd_day();
					
					localIntent.putExtra("dailyid", dailyid);
					localIntent.putExtra("name", name);
					if (dep == null || dep.length() == 0) {
						localIntent.putExtra("dep", "乡镇");
					} else {
						localIntent.putExtra("dep", dep);
					}
					
					localIntent.putExtra("time", time);
					localIntent.putExtra("flag", "0");
					startActivity(localIntent);
				}
			}
		});
		// 系统时间
		Date date = new Date();
		//日期格式转换
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//转换日期
		time = sdf.format(date);
		// Created before loadingData and setDateTime run, because the handler dismisses it and
		// updateDisplay checks whether it is showing.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
				false);
		((LogActivity) getParent()).getTabHost()
				.getCurrentTabTag();
		tv_log_time = ((TextView) findViewById(R.id.log_listall_time));
		tv_log_back = ((TextView) findViewById(R.id.log_text_back));
		tv_log_go = ((TextView) findViewById(R.id.log_text_go));
		log_go = ((ImageButton) findViewById(R.id.log_go));
		log_select = ((Button) findViewById(R.id.log_select));
		// Opens the group dialog, whose choices come from the last parsed reply.
		log_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreatDialog(DIALOG_1);
			}
		});
		log_back = ((ImageButton) findViewById(R.id.log_back));
		log_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// LogTime is the shown day as a yyyyMMdd number; its digits are sliced into year,
				// month and day to form a yyyy-MM-dd string for parsing.
				String y = String.valueOf(StaticParam.LogTime).substring(0,4);
				 String m =String.valueOf(StaticParam.LogTime).substring(4,6);
				 if(String.valueOf(StaticParam.LogTime).substring(4,5).equals("0")){
					 m.replace("0","");
				 }
				 String d =String.valueOf(StaticParam.LogTime).substring(6,8);
				 if(String.valueOf(StaticParam.LogTime).substring(6,7).equals("0")){
					 d.replace("0","");
				 }
				 String log_time = new StringBuilder(y + "-").toString()+new StringBuilder(m + "-").toString()+d;
				 
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				 try {
					 
					 Calendar cal = Calendar.getInstance();
					 // Calendar subtracts one day across month and year boundaries, so the first
					 // of a month moves to the last day of the month before.
					 cal.setTime(df.parse(log_time));
					 cal.add(Calendar.DAY_OF_MONTH, -1);
					 Date date = cal.getTime();
					 String a = df.format(date); 
					 time = a;
					 // Removing the dashes gives the new yyyyMMdd value, which is sliced again to
					 // refresh the date fields; mMonth subtracts one because the fields are
					 // zero-based.
					 String b = a.replace("-", "");
					 
					 String year = b.substring(0, 4); 
					 String month = b.substring(4,6);
					 String day = b.substring(6, 8);
						
					 mDay = Integer.parseInt(day);
				     mMonth = Integer.parseInt(month)-1;
				     mYear = Integer.parseInt(year);
				     Log.i("月份", String.valueOf(mMonth));
					 tv_log_time.setText(new StringBuilder().append(new StringBuilder(
								String.valueOf(year)).append("年").toString()).append(
								new StringBuilder(String.valueOf(month)).append("月")
										.toString()).append(
								new StringBuilder(String.valueOf(day)).append("日")
										.toString()).append("工作日志"));
					 
					 StaticParam.LogTime = Integer.valueOf(b.toString());
					 // LogDate was set to today by getDate during onCreate; when the shown day is
					 // today or later, the forward arrow and its label are hidden.
					 if(StaticParam.LogDate<=StaticParam.LogTime){
					 tv_log_go.setVisibility(View.GONE);
					 log_go.setVisibility(View.GONE);
					 }else{
						 
						 log_go.setVisibility(View.VISIBLE);
					 }
					 progressDialog = ProgressDialog.show(
								LogAllListActivity.this, "请稍等...", "信息加载中...", true, false); 
					 // Resetting the button label and setting flag to 1 make the next group dialog
					 // start with no selection, because the new reply rebuilds the groups.
					 log_select.setText("选择分口");
					 flag = 1;
						loadingData();
						
				} catch (ParseException e) {
					e.printStackTrace();
				}   
			}

	});
		
		
		log_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				 // Same steps as the back arrow, except that Calendar adds one day.
				 String y = String.valueOf(StaticParam.LogTime).substring(0,4);
				 String m =String.valueOf(StaticParam.LogTime).substring(4,6);
				 if(String.valueOf(StaticParam.LogTime).substring(4,5).equals("0")){
					 m.replace("0","");
				 }
				 String d =String.valueOf(StaticParam.LogTime).substring(6,8);
				 if(String.valueOf(StaticParam.LogTime).substring(6,7).equals("0")){
					 d.replace("0","");
				 }
				 String log_time = new StringBuilder(y + "-").toString()+new StringBuilder(m + "-").toString()+d;
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				 try {
					 
					 Date dd = df.parse(log_time);
					 Calendar calendar = Calendar.getInstance();
					 calendar.setTime(dd);
			         calendar.add(Calendar.DATE, 1);
			         String a = df.format(calendar.getTime()); 
					 time = a;
					 String b = a.replace("-", "");
					 
					 String year = b.substring(0, 4); 
					 String month = b.substring(4,6);
					 String day = b.substring(6, 8);
					 mDay = Integer.parseInt(day);
				     mMonth = Integer.parseInt(month)-1;
				     mYear = Integer.parseInt(year);
				     Log.i("月份", String.valueOf(mMonth));
					 tv_log_time.setText(new StringBuilder().append(new StringBuilder(
								String.valueOf(year)).append("年").toString()).append(
								new StringBuilder(String.valueOf(month)).append("月")
										.toString()).append(
								new StringBuilder(String.valueOf(day)).append("日")
										.toString()).append("工作日志"));
					 StaticParam.LogTime = Integer.valueOf(b.toString());
					 if(StaticParam.LogDate<=StaticParam.LogTime){
					 tv_log_go.setVisibility(View.GONE);
					 log_go.setVisibility(View.GONE);
					 
					 }else{
						 
						 log_go.setVisibility(View.VISIBLE);
					 }
					 // 进度Dialog
					 progressDialog = ProgressDialog.show(
								LogAllListActivity.this, "请稍等...", "信息加载中...", true, false);
					 flag = 1;
					 log_select.setText("选择分口");
						loadingData();
				} catch (ParseException e) {
					e.printStackTrace();
				}   
						
			}

	});
		log_back =((ImageButton) findViewById(R.id.log_back));
		
		// The date button opens the picker indirectly, by posting a message to saleHandler.
		btn_log_st = (Button) findViewById(R.id.log_selectdate);
		btn_log_st.setOnClickListener(new DateButtonOnClickListener());
		// Seeds the date fields with today; setDateTime sets them again and calls updateDisplay.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		log_select.setText("选择分口");
		
		// 开启线程
		loadingData();
		// Runs after loadingData while the progress dialog is still up, so updateDisplay only sets
		// the label, LogTime and LogDate.
		setDateTime();

		Log.d(toString(), "----------onCreate()-----------end.");
	}
	/**
	 * Resets the date fields to today and refreshes the label and arrow state through
	 * updateDisplay.
	 */
	private void setDateTime() { 
	 		final Calendar c = Calendar.getInstance(); 
		 	mYear = c.get(Calendar.YEAR); 
		 	mMonth = c.get(Calendar.MONTH); 
			mDay = c.get(Calendar.DAY_OF_MONTH); 
			updateDisplay(); 
	 	} 
	/**
	 * Fetches the logs for the day held in time on a new thread and hands the outcome to handler;
	 * each call starts its own thread, and all of them write the shared jsonResult.
	 */
	public void loadingData() {
		Thread localThread = new Thread() {
			@Override
			public void run() {
				try {
					// 1.验证网络连接状态
					if (isNetworkAvailable(LogAllListActivity.this)) {
					JSONObject param =new JSONObject();
					// time is yyyy-MM-dd when set by the arrows or onCreate, but unpadded when set
					// by updateDisplay (a month of 3 stays 3).
					param.put("daily_day", time);
					// jsonResult is written on this thread and read by handler after the message
					// is posted.
					jsonResult = PublicMethodDao.getData("mGetDailyRights", param);
					Message localMessage = new Message();
					localMessage.what = 1;
					// Message 1 is posted even if getData returned null; handler then shows the
					// load-failure alert.
					handler.sendMessage(localMessage);
						  } else {
	                    						progressDialog.dismiss();
	                    								Toast.makeText(
	                    					LogAllListActivity.this, "当前没有可用网络！", Toast.LENGTH_LONG)
	                    					.show();
	                    				}

				} catch (Exception localException) {
					localException.printStackTrace();
					Log.i("localException", localException.toString());
					// Any exception, including one from getData, becomes message 2 so handler can
					// dismiss the dialog and show the alert.
					Message localMessage = new Message();
					localMessage.what = 2;
					handler.sendMessage(localMessage);

				}
			}
		};
		localThread.start();
	}
	/**
	 * Depth-first search of a view tree for the first DatePicker; returns null for a null group or
	 * when no picker is found.
	 */
	private DatePicker findDatePicker(ViewGroup group) { 
	     if (group != null) { 
	             for (int i = 0, j = group.getChildCount(); i < j; i++) { 
	                 View child = group.getChildAt(i);   
	                 if (child instanceof DatePicker) { 
	                      return (DatePicker) child; 
	                   } else if (child instanceof ViewGroup) { 
	                          DatePicker result = findDatePicker((ViewGroup) child); 
	                                    if (result != null) 
	                                             return result;   

	                                    } 
	                                } 
	                        } 
	                 return null; 
	             } 
	 	/**
	 	 * Shows the chosen date, reloads when no load is in progress, then updates LogTime and the
	 	 * arrow visibility.
	 	 */
	 	private void updateDisplay() {
	 tv_log_time.setText(
	 				new StringBuilder().append(new StringBuilder(String.valueOf(mYear)).append("年").toString())
	 				.append(new StringBuilder(String.valueOf(mMonth + 1)).append("月").toString())
			 		.append(new StringBuilder(String.valueOf(mDay)).append("日").toString())
			 		.append("工作日志"));
	 		StringBuffer sbtime = new StringBuffer();
	 		sbtime.append(mYear).append("-").append(mMonth+1).append("-").append(mDay);
	 		// The call from onCreate comes while the first fetch's progress dialog is up, so it
	 		// does not start a second fetch on top of the one already running; a date picked later
	 		// reloads, even after a failed or empty fetch.
	 		if(!progressDialog.isShowing()){
	 		time = sbtime.toString();
	        
	 		// Emptying the row lists and notifying the adapter clears the screen while the new day
	 		// loads.
	 		resultList.clear();
	 			resultListTemp.clear();
	 			LogDaoList.clear();
	 			mListViewAdapter.notifyDataSetChanged();
	 			log_select.setText("选择分口");
	 			flag = 1;
	 			loadingData();
	 		}
	 		StringBuilder sb=new StringBuilder();
			 // Zero-pads month and day to build the yyyyMMdd number; mMonth 2 and mDay 5 give
			 // month 03 and day 05.
			 sb.append(mYear).append((mMonth + 1) < 10 ? "0" + (mMonth+1) :(mMonth + 1)).append(mDay < 10 ? "0" + mDay : mDay);
			 	StaticParam.LogTime = Integer.valueOf(sb.toString());
			 	 // Refreshes LogDate to today before the comparison, so the forward arrow hides
			 	 // when the shown day is today or later.
			 	 getDate();
			 if(StaticParam.LogDate<=StaticParam.LogTime){
				 tv_log_go.setVisibility(View.GONE);
				 log_go.setVisibility(View.GONE);
			 }else{
				 log_go.setVisibility(View.VISIBLE);
			 } 
	 		}
	 	/**
	 	 * Only DATE_DIALOG_ID creates a dialog here. DIALOG_1 has the same value 1, but the group
	 	 * dialog is built by CreatDialog and is not opened through showDialog.
	 	 */
	 	@Override
	 	protected Dialog onCreateDialog(int id) {
	 		DatePickerDialog dpd = null;
	 		switch (id) {
	 		case DATE_DIALOG_ID:
	 			// Seeded with the current fields; the zero-based month from Calendar matches what
	 			// DatePickerDialog expects.
	 			dpd = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	 		return dpd;
	 	} 
	 		return null; 
	 		}
	 		@Override
	 		protected void onPrepareDialog(int id, Dialog dialog) {
	 			switch (id) {
	 					case DATE_DIALOG_ID:
	 						((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	 						break;
	 					default:
	 						break;
	 		}
	 }
		/**
		 * Stores the picked date and lets updateDisplay start the reload.
		 */
		private DatePickerDialog.OnDateSetListener mDateSetListener = 
				new DatePickerDialog.OnDateSetListener() { 
				 		@Override
				 		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				 				mYear = year; 
				 				mMonth = monthOfYear; 
				 				mDay = dayOfMonth; 
				 				updateDisplay(); 
				 		} 
				 	}; 
	 	

	 		/**
	 		 * Back only dismisses the progress dialog; returning false reports the key as not
	 		 * consumed.
	 		 */
	 		@Override
	 		public boolean onKeyDown(int keyCode, KeyEvent event) {
	 		
	 			if (keyCode == KeyEvent.KEYCODE_BACK) {
	 				progressDialog.dismiss();
	 			}
	 			return false;
	 				}
	 		/**
	 		 * Opens the date picker on the main thread when it receives SHOW_DATAPICK.
	 		 */
	 		Handler saleHandler = new Handler() {
	 			@Override
	 			public void handleMessage(Message msg) {
	 				switch (msg.what) {
	 				case SHOW_DATAPICK:
	 				showDialog(DATE_DIALOG_ID);
					break; 
				}	}};
				
	 	/**
	 	 * Click listener for the date button; it posts a message to saleHandler instead of calling
	 	 * showDialog directly.
	 	 */
	 	class DateButtonOnClickListener implements View.OnClickListener 
					{  
						@Override
						public void onClick(View v) {  
							Message msg = new Message(); 
							if (btn_log_st.equals((Button)v)) 
							{  
								msg.what = SHOW_DATAPICK;  
							}
							saleHandler.sendMessage(msg); 
						}
				    }
	 			
/**
 * Sets StaticParam.LogDate to today's yyyyMMdd number. The arrow logic compares it with LogTime.
 */
public void getDate(){
	Date date=new Date();    
SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
 datetime = Integer.valueOf(formatter.format(date).replace("-",""));
StaticParam.LogDate = datetime;
	
}
/**
 * Builds and shows the group dialog; the chosen item decides whether the list is rebuilt for all
 * groups or for one.
 */
public void CreatDialog(int id){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	switch(id){
	case DIALOG_1:
		// After a new day loads, the group list changes, so the old index is dropped.
		if(flag == 1){
			mSingleChoiceID = -1;
		}
		// Snapshot of the names at opening time; the OK handler indexes this array with
		// mSingleChoiceID.
		mItems = groupNameL.toArray(new String[groupNameL.size()]);
		builder.setTitle("选择分口");
		builder.setSingleChoiceItems(mItems, mSingleChoiceID, 
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { 
						// Clearing flag keeps this index if the dialog is reopened before another
						// day loads.
						mSingleChoiceID = whichButton;
						flag=0;
					} 
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					// nothing chosen yet
					if (mSingleChoiceID < 0) {
						return;
					}
					resultTempList.clear();
				String groupN = mItems[mSingleChoiceID];
				
				log_select.setText(groupN);
				if(!groupN.equals("全部")){
				
				// Maps the name back to its group id, then collects each department whose recorded
				// group id matches it.
				int groupID = mapGroup.get(groupN);
				
				Set<Map.Entry<String, Integer>> set= gdMap.entrySet(); 
				
				Iterator<Map.Entry<String, Integer>> t =set.iterator();
				
				while(t.hasNext()){
					Map.Entry mapentry=t.next();  
					if(Integer.parseInt(String.valueOf(mapentry.getValue())) == groupID){
					// gdMap keys are department id strings, parsed back to integers for
					// selectGroup.
					resultTempList.add(Integer.parseInt(mapentry.getKey().toString()));
					}
				}
			
					selectGroup();
					
					Log.i("部门id", resultTempList.toString());
				}else{
					selectGroupAll();
				}
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		break;
	}
	AlertDialog alertDialog = builder.create();
	alertDialog.show();
	
}
/**
 * Reloads the current day only when a list is already loaded and StaticParam.LOG_FLAG is 1, then
 * clears that flag so the reload happens once.
 */
@Override
protected void onResume() {
	if((!LogDaoList.isEmpty()) && StaticParam.LOG_FLAG==1){
    	loadingData();
    	StaticParam.LOG_FLAG=0;
    }
	super.onResume();
	
}
/**
 * Returns true on the first network reported as CONNECTED, and false when the service is missing
 * or no network is connected. The local flag shadows the field of the same name and leaves the
 * group dialog state alone.
 */
public boolean isNetworkAvailable(Activity activity) {
	boolean flag = false;
        Context context = activity.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
                 flag = false;
       } else {
                 NetworkInfo[] info = connectivity.getAllNetworkInfo();
                 if (info != null) {
                           for (int i = 0; i < info.length; i++) {
                                 if (info[i].getState() == NetworkInfo.State.CONNECTED)
                                 {
                                          return true;
                                   }
                         }
                   }
         }
        return flag;
 }
/**
 * Rebuilds the list for one group from the cached result without a new request, keeping
 * departments in the same order as the full list.
 */
public void selectGroup(){
	LogDaoTempList.clear();
	pxList.clear();
	// Departments are ordered by their order numbers: ids 15 and 9 with orders 3 and 1 give pxList
	// 1, 3, and the ids come back as 9, 15.
	for(int i = 0; i < resultTempList.size(); i++){
		pxList.add(mapTemp.get(resultTempList.get(i)));
	}
	Collections.sort(pxList);
	resultTempList.clear();
	for(int k = 0; k < pxList.size(); k++){
		
		resultTempList.add(Integer.parseInt(map.get(pxList.get(k))));
	}
	for(int i = 0; i < resultTempList.size(); i++){

			// A JSON error is caught per department, so that department's header row stays and the
			// next department still loads.
			try {
				info = result.getJSONArray(depMap.get(String.valueOf(resultTempList.get(i))));
				LogDao ldTmp = new LogDao();
				ldTmp.setAdd_time("-1");
				ldTmp.setDailyid("-1");
				ldTmp.setPic("-1");
				ldTmp.setDepid("-"+String.valueOf(resultTempList.get(i)));
				ldTmp.setUpdate_time("-1");
				ldTmp.setAdd_day("-1");
				ldTmp.setAmContent("-1");
				ldTmp.setPmContent("-1");
				ldTmp.setUser_portid("-1");
				ldTmp.setPx("-1");
				LogDaoTempList.add(ldTmp);
				for (int j = 0; j < info.length(); j++) {
					JSONObject infoobj = info.getJSONObject(j);
					LogDao ld = new LogDao();
					ld.setAdd_time(infoobj.getString("add_time"));
					ld.setDailyid(infoobj.getString("dailyid"));
					ld.setPic(infoobj.getString("pic"));
					ld.setDepid(infoobj.getString("depid"));
					ld.setUpdate_time(infoobj.getString("update_time"));
					ld.setAdd_day(infoobj.getString("add_day"));
					ld.setPmContent(infoobj.getString("pmContent"));
					ld.setAmContent(infoobj.getString("amContent"));
					ld.setUser_portid(infoobj.getString("view_portid"));
					ld.setPx(infoobj.getString("px"));
					ld.setDisplay_name(infoobj.getString("display_name"));
					LogDaoTempList.add(ld);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	}
	
	
	// Rebinds the adapter and listener to LogDaoTempList so clicked positions index the filtered
	// rows.
	listView = (ListView) findViewById(R.id.log_listview);
	mListViewAdapter = new LogTabWidgetAdadter(mContext,
			LogDaoTempList, resultListTemp);
	listView.setAdapter(mListViewAdapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> paramAnonymousAdapterView,
				View paramAnonymousView,
				int paramAnonymousInt,
				long paramAnonymousLong) {
			String tf = LogDaoTempList.get(
					paramAnonymousInt).getDailyid();
			if ((tf.equals("null")) || tf.equals("-1")) {

			} else {
				Intent localIntent = new Intent();
				localIntent.setClass(
						LogAllListActivity.this,
						LogView.class);
				String dailyid = LogDaoTempList.get(
						paramAnonymousInt).getDailyid();
				DatabaseHelper localDatabaseHelper = new DatabaseHelper(
						getApplication());
				SQLiteDatabase localSQLiteDatabase = localDatabaseHelper
						.getReadableDatabase();
				String dep = localDatabaseHelper
						.queryDeptNameByID(
								localSQLiteDatabase,
								LogDaoTempList.get(
										paramAnonymousInt)
										.getDepid());
				String name = LogDaoTempList.get(
						paramAnonymousInt)
						.getDisplay_name();
				String time = LogDaoTempList.get(
						paramAnonymousInt).getAdd_day();
				
				localIntent.putExtra("dailyid", dailyid);
				localIntent.putExtra("name", name);
				if (dep == null || dep.length() == 0) {
					localIntent.putExtra("dep", "乡镇");
				} else {
					localIntent.putExtra("dep", dep);
				}
				
				localIntent.putExtra("time", time);
				localIntent.putExtra("flag", "0");
				startActivity(localIntent);
			}
		}
	});
	mListViewAdapter.notifyDataSetChanged();
}

/**
 * Restores the full list from the cached result with the same header-plus-entries layout that the
 * handler builds.
 */
public void selectGroupAll(){
	
	// Any exception stops the rebuild without notice, leaving the rows added so far.
	try {
		LogDaoList.clear();
		for (int i = 0; i < resultList.size(); i++) {
				info = result.getJSONArray(map1.get(resultList.get(i)));
				LogDao ldTmp = new LogDao();
				ldTmp.setAdd_time("-1");
				ldTmp.setDailyid("-1");
				ldTmp.setPic("-1");
				ldTmp.setDepid("-" + map.get(resultList.get(i)));
				ldTmp.setUpdate_time("-1");
				ldTmp.setAdd_day("-1");
				ldTmp.setAmContent("-1");
				ldTmp.setPmContent("-1");
				ldTmp.setUser_portid("-1");
				ldTmp.setPx("-1");
				LogDaoList.add(ldTmp);
		for (int j = 0; j < info.length(); j++) {
			JSONObject infoobj = info.getJSONObject(j);
			LogDao ld = new LogDao();
			ld.setAdd_time(infoobj.getString("add_time"));
			ld.setDailyid(infoobj.getString("dailyid"));
			ld.setPic(infoobj.getString("pic"));
			ld.setDepid(infoobj.getString("depid"));
			ld.setUpdate_time(infoobj.getString("update_time"));
			ld.setAdd_day(infoobj.getString("add_day"));
			ld.setPmContent(infoobj.getString("pmContent"));
			ld.setAmContent(infoobj.getString("amContent"));
			ld.setUser_portid(infoobj.getString("view_portid"));
			ld.setPx(infoobj.getString("px"));
			ld.setDisplay_name(infoobj.getString("display_name"));
			
			LogDaoList.add(ld);
				}
				}
	}catch(Exception e1){}	
	
	// Rebinding to LogDaoList replaces the filtered adapter so clicked positions match the full
	// rows again.
	listView = (ListView) findViewById(R.id.log_listview);
	mListViewAdapter = new LogTabWidgetAdadter(mContext,
			LogDaoList, resultListTemp);
	listView.setAdapter(mListViewAdapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> paramAnonymousAdapterView,
				View paramAnonymousView,
				int paramAnonymousInt,
				long paramAnonymousLong) {
			String tf = LogDaoList.get(
					paramAnonymousInt).getDailyid();
			if ((tf.equals("null")) || tf.equals("-1")) {

			} else {
				Intent localIntent = new Intent();
				localIntent.setClass(
						LogAllListActivity.this,
						LogView.class);
				String dailyid = LogDaoList.get(
						paramAnonymousInt).getDailyid();
				DatabaseHelper localDatabaseHelper = new DatabaseHelper(
						getApplication());
				SQLiteDatabase localSQLiteDatabase = localDatabaseHelper
						.getReadableDatabase();
				String dep = localDatabaseHelper
						.queryDeptNameByID(
								localSQLiteDatabase,
								LogDaoList.get(
										paramAnonymousInt)
										.getDepid());
				String name = LogDaoList.get(
						paramAnonymousInt)
						.getDisplay_name();
				String time = LogDaoList.get(
						paramAnonymousInt).getAdd_day();
				
				localIntent.putExtra("dailyid", dailyid);
				localIntent.putExtra("name", name);
				if (dep == null || dep.length() == 0) {
					localIntent.putExtra("dep", "乡镇");
				} else {
					localIntent.putExtra("dep", dep);
				}
				
				localIntent.putExtra("time", time);
				localIntent.putExtra("flag", "0");
				startActivity(localIntent);
			}
		}
	});
	mListViewAdapter.notifyDataSetChanged();
}
}
