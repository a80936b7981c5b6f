/*
 * Shows one day's work log entries in a tab, with that day kept as an eight-digit yyyyMMdd integer
 * in StaticParam.LogTime. The back and forward buttons move LogTime by one day, and the date
 * picker sets it. Each change calls loadingData, which runs the SOAP call in getLogList on a new
 * worker thread. The worker then posts a message to handler, which runs on the UI thread,
 * dismisses the progress dialog and fills the list. The forward controls are hidden whenever
 * LogTime is not earlier than StaticParam.LogDate, which getDate sets to today.
 */
package com.zenvilix.byoa.log;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 工作日志列表
 */
public class LogTabWidget extends BaseGustureActivity {

	/**
	 * Shown in onCreate before the first load and dismissed by handler, either when a result list
	 * is bound or when a load fails.
	 */
	private ProgressDialog progressDialog = null;
	
	ListView					listView;					// 显示ListView
	private LogTabWidgetAdadter				mListViewAdapter;			// ListView设配
	TextView listViewNullText;

	/**
	 * Rows bound to the adapter; handler replaces this with perResult.
	 */
	List<LogDao> LogDaoList = new ArrayList<LogDao>();

	private LinearLayout mLoadLayout;
	private Thread mThread;
	private Context mContext;
	
	private TextView tv_log_time;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private ImageButton log_back;
	private ImageButton log_go;
	/**
	 * Request code passed to showDialog; onCreateDialog and onPrepareDialog switch on the same
	 * value.
	 */
	private static final int DATE_DIALOG_ID = 1;
	// 日期控件
	private int mYear;
	/**
	 * Holds the picker date; mMonth is zero-based like Calendar.MONTH, so updateDisplay adds 1
	 * before showing or storing it.
	 */
	private int mMonth;
	private int mDay;
	private Button						btn_log_st; 	// 日历事件
	// 日志判断时间
	private int datetime;
	/**
	 * Web-service operation name, used both for the SoapObject and, after the namespace, as the
	 * SOAP action.
	 */
	String soapMethod;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.log_listall);
		// The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until
		// handler dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true, false);
		
		((LogActivity)getParent()).getTabHost().getCurrentTabTag();
		tv_log_time = (TextView) findViewById(R.id.log_listall_time);
		tv_log_back = (TextView) findViewById(R.id.log_text_back);
		tv_log_go = (TextView) findViewById(R.id.log_text_go);
		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);
		// Steps back one day by splitting LogTime into year, month and day, rebuilding a dashed
		// string, parsing it and subtracting a day through Calendar.
		log_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The substrings assume LogTime has exactly eight digits; a shorter value would
				// throw StringIndexOutOfBoundsException here.
				String year = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String month = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals("0")) {
					month.replace("0", "");
				}
				String day = String.valueOf(StaticParam.LogTime).substring(6, 8);
				if (String.valueOf(StaticParam.LogTime).substring(6, 7).equals("0")) {
					day.replace("0", "");
				}
				String log_time = year + "-" + month + "-" + day;
				SimpleDateFormat sdf=new java.text.SimpleDateFormat("yyyy-MM-dd");  
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTime(sdf.parse(log_time));
					// Calendar carries the change across month and year boundaries, so a day part
					// of 01 becomes the last day of the previous month.
					cal.add(Calendar.DAY_OF_MONTH, -1);
					Date mDate = cal.getTime();
	  				String log = sdf.format(mDate);
	  				
	  				// Removing the dashes from the yyyy-MM-dd output gives back the padded
	  				// eight-digit form.
	  				String lof_temp = log.replace("-", "");
	  				 year = lof_temp.substring(0, 4);
	  				 month = lof_temp.substring(4, 6);
	  				 day = lof_temp.substring(6, 8);
	  				LogTabWidget.this.tv_log_time.setText(year + "年" + month + "月"
	  						+ day + "日" + "工作日志");
	  				// LogTime must be stored before loadingData, because the worker thread reads
	  				// it in getLogList.
	  				StaticParam.LogTime = Integer.valueOf(lof_temp.toString());
					loadingData();
					// Both values are yyyyMMdd, so numeric order matches date order, and the
					// forward controls are hidden once the shown day reaches today.
					if (StaticParam.LogDate <= StaticParam.LogTime) {
						tv_log_go.setVisibility(View.GONE);
						log_go.setVisibility(View.GONE);
					} else {
						tv_log_go.setVisibility(View.VISIBLE);
						log_go.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}  
  				
			}
		});
		// Mirrors the back button but adds one day, with a different heading label.
		log_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String year = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String month = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals("0")) {
					month.replace("0", "");
				}
				String day = String.valueOf(StaticParam.LogTime).substring(6, 8);
				if (String.valueOf(StaticParam.LogTime).substring(6, 7).equals("0")) {
					day.replace("0", "");
				}
				String log_time = year + "-" + month + "-" + day;
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				 
		        Date date=null;
		        Calendar cd = Calendar.getInstance();
				try {
					date = df.parse(log_time);
					cd.setTime(date);
		            cd.add(Calendar.DAY_OF_MONTH, 1);  //增加一天
					String bdate1 = df.format(cd.getTime());
					String log_temp = bdate1.replace("-", "");
					 year = log_temp.substring(0, 4);
					 month = log_temp.substring(4, 6);
					 day = log_temp.substring(6, 8);
					LogTabWidget.this.tv_log_time.setText(year + "年" + month + "月"
							+ day + "日" + "工做计划");
					// Stored before loading for the same reason as in the back handler.
					StaticParam.LogTime = Integer.valueOf(log_temp.toString());
					loadingData();
					// Moving forward onto today hides these controls again.
					if (StaticParam.LogDate <= StaticParam.LogTime) {
						tv_log_go.setVisibility(View.GONE);
						log_go.setVisibility(View.GONE);
					} else {
						tv_log_go.setVisibility(View.VISIBLE);
						log_go.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
				
			}
		});
		log_back = (ImageButton) findViewById(R.id.log_back);
//		日历事件
		btn_log_st = (Button) findViewById(R.id.log_selectdate);
		// Clicks go through saleHandler as a message rather than showing the dialog directly.
		btn_log_st.setOnClickListener(new DateButtonOnClickListener());

		// 获得当前日期
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Must run before loadingData so that LogTime already holds today's date when the request
		// is built.
		setDateTime();
		loadingData();
		Log.d(this.toString(), "----------onCreate()-----------end.");
	}
	
	/**
	 * 设置日期
	 */
	private void setDateTime() {

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	
		// Writes the heading, LogTime and LogDate from the fields just set.
		this.updateDisplay();
	}

	
	/** 调用服务更新日志信息 */
	private String getLogList() {
		// 要使用ksoap2,这里就是对应的WebService的命名空间
		SoapObject soapObject = new SoapObject(SoapParam.targetNS, soapMethod);
		// 设置需要的WS上的方法的参数值，每个参数为（参数名称，参数值）
		soapObject.addProperty("meid", StaticParam.MEID);
		soapObject.addProperty("imsi", StaticParam.IMSI);
		soapObject.addProperty("cert", StaticParam.CERT_DATA);
		String lt = String.valueOf(StaticParam.LogTime);
		// Turns the eight digits into yyyy-MM-dd, keeping the leading zeros that LogTime stores.
		String day = lt.substring(0, 4) + "-" + lt.substring(4, 6) + "-" + lt.substring(6, 8);
		soapObject.addProperty("day", day);
		// 获得序列化的Envelope
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapParam.VER);
		// ksoap2 uses this flag to shape the envelope for .NET-style services.
		sse.dotNet = SoapParam.dotNet;
		sse.setOutputSoapObject(soapObject);
		// 使用HttpTransportSE来通过HTTP POST 请求的形式连接WebService。使用call方法来调用WebService方法
		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);
		try {
			ht.call(SoapParam.targetNS + soapMethod, sse);
			// 使用getReponse方法获得WebService方法的返回结果
			String result = null;
			if (sse.getResponse() != null) {
				// The cast expects a string response; any other type throws ClassCastException,
				// which the general catch below wraps.
				result = (String) sse.getResponse();
			}
			if (result != null) {
				return result.toString();
			}
		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
			throw new RuntimeException(e);
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * Raw reply written by the worker thread.
	 */
	String perXmlStr = "";
	/**
	 * List bound by handler when it is not null.
	 */
	List<LogDao> perResult;
	/**
	 * Load Data
	 */
	private void loadingData() {
		// 异步下载网络服务
		mThread = new Thread() {
			public void run() {
				Log.d(this.toString(), "开线程去下载网络数据");

				// what is 1 whenever getLogList returns, even with null, and -1 when it throws.
				Message msg = new Message();
				try {
					perXmlStr = getLogList();
				
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// handler was created on the UI thread, so its handleMessage runs there and may
				// touch views.
				handler.sendMessage(msg);
			}
		};
		mThread.start();
	}
	
	/**
	 * 线程处理方法
	 */
	private Handler handler = new Handler() {

		// On 1, a new adapter is built over perResult when it is set; any other value, including
		// -1, dismisses the dialog and shows a toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (perResult != null) {
					LogDaoList = perResult;
					// 查找到ListView
					listView = (ListView) findViewById(R.id.log_listview);
					// 为ListView绑定设配器
					List<String> resultlist = new ArrayList<String>();
					// An empty string list is passed; the adapter constructor opens the local
					// database.
					mListViewAdapter = new LogTabWidgetAdadter(mContext,LogDaoList,resultlist);
					listView.setAdapter(mListViewAdapter);
					progressDialog.dismiss();
                    //列表的点击事件
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent();
							intent.setClass(LogTabWidget.this, LogView.class);
							startActivity(intent);
						}
					});
				
				}
				break;
			default:
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				// 服务调用失败（系统错误）
				Log.e(this.toString() + ":onCreate()", "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	
	
	// 更新日期显示
	private void updateDisplay() {
		// The heading uses the month and day without padding, unlike LogTime below.
		this.tv_log_time.setText(new StringBuilder()
		.append(mYear).append("年")
		.append(mMonth + 1).append("月")
		.append(mDay).append("日")
		.append("工作计划"));
		// 当前日期
		StringBuilder sb = new StringBuilder();
		// Pads month and day to two digits: mMonth 0 and mDay 5 give "01" and "05" after the
		// four-digit year, so LogTime always has eight digits.
		sb.append(mYear).append(mMonth+1<10?("0"+(mMonth+1)):(mMonth+1)).append(mDay<10?("0"+mDay):mDay);
		StaticParam.LogTime = Integer.valueOf(sb.toString());
		// LogDate is refreshed before the comparison, so the check uses the current day.
		getDate();
		if (StaticParam.LogDate <= StaticParam.LogTime) {
			tv_log_go.setVisibility(View.GONE);
			log_go.setVisibility(View.GONE);
		} else {
			tv_log_go.setVisibility(View.VISIBLE);
			log_go.setVisibility(View.VISIBLE);
		}
	}
	
	// 日期监听事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year ;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			loadingData();
		}
	};
	

	@Override
	protected Dialog onCreateDialog(int id) {
	switch (id) {
	case DATE_DIALOG_ID:
		// With the managed-dialog API, this dialog is created once for the id and reused
		// afterwards.
		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	}
	return null;	
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	/**
	 * 日志日期
	 */
	public void getDate() {
		Date nowTime = new Date();
		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
	    // 得到格式化后的时间
		String date = sfd.format(nowTime).replace("-", "");
		datetime =Integer.valueOf(date);
		// 设置模版工作计划日期
		StaticParam.LogDate = datetime;
	}
	
	
	/**
	 * A new Message has what 0, which equals SHOW_DATAPICK, so saleHandler shows the picker for
	 * any click that reaches here.
	 */
	class DateButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			if (btn_log_st.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}

			saleHandler.sendMessage(msg);
		}
	}

	private static final int SHOW_DATAPICK = 0;

	/**
	 * Runs on the UI thread and opens the date dialog through showDialog.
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

}
