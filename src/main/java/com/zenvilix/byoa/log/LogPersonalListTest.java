/*
 * Shows the user's work-log entries for one month in a list and lets the user step to the previous
 * or next month or pick a date. Each change writes the month as yyyy-MM into time, clears
 * mEntityList and calls loadingData. loadingData's worker thread fetches that month through
 * PublicMethodDao and posts message 1 to handler, which on the main thread fills mEntityList,
 * rebuilds the adapter and dismisses the progress dialog. The month buttons read and write the
 * shared StaticParam.LogTime as a yyyyMMdd number, and comparing it with StaticParam.LogDate hides
 * the forward controls. onCreate must find the views before setDateTime runs, because
 * updateDisplay writes to them.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人动态列表
 * 
 */
public class LogPersonalListTest extends Activity {

	private ProgressDialog progressDialog = null;
	/**
	 * Rows shown by the adapter; cleared by each caller before a reload and appended to by handler
	 * on the main thread.
	 */
	private List<LogPersonalDao> mEntityList = new ArrayList<LogPersonalDao>();
	private LogPersonalListAdapter mListViewAdapter;
	private Context mContext;
	/**
	 * Written by the loadingData worker, then read by handler once message 1 arrives.
	 */
	private JSONObject jsonResult;
	ListView listView;
	// 显示日期
	private TextView tv_log_time;
	// 即将上月
	private TextView tv_log_back;
	// 即将下月
	private TextView tv_log_go;
	private ImageButton log_go;
	private ImageButton log_back;
	// 选择日期
	private Button btn_log_st;
	private String listId;
	// 年月日
	private int mYear;
	/**
	 * Zero-based month as from Calendar.MONTH, so March is 2; display code adds 1.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Month sent as daily_month, in yyyy-MM form such as 2024-03.
	 */
	private String time;
	private int datetime;

	// 时间选择器DialogId
	private static final int DATE_DIALOG_ID = 1;
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mContext = this;
		setContentView(R.layout.log_test_personlist);
		TextView log_text_name=(TextView)findViewById(R.id.log_text_name);
		log_text_name.setText(StaticParam.userName);
		super.onCreate(savedInstanceState);

		// Dismissed by handler when the first load answers; if getData throws, no message is sent
		// and the dialog stays up.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,false);

		// TextView类的声明
		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);

		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);

		btn_log_st = (Button) findViewById(R.id.log_selectdate);
		btn_log_st.setOnClickListener(new DateButtonOnClickListener());
		log_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 即将上月
				// LogTime is read as an eight-digit yyyyMMdd number: for 20240115, y is 2024 and m
				// is 01, which Integer.valueOf parses as 1.
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals("0")) {

					m.replace("0", "");

				}
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				// January wraps to December of the year before: 20240115 gives month 12 of 2023,
				// so the title reads 2023年12月工作日志.
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year -= 1;
				}

				new StringBuilder()

				.append(String.valueOf(y) + "-")

				.append(String.valueOf(m) + "-");

				tv_log_time.setText(new StringBuilder()

				.append(String.valueOf(temp_year) + "年")

				.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)

				.append("月工作日志"));

				// 拼接时间
				StringBuilder s = new StringBuilder();

				StringBuilder a = new StringBuilder();

				s.append(temp_year);

				s.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);

				s.append("01");

				a.append(temp_year);

				a.append("-");

				a.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);

				StringBuilder temp = a;

				// For that example time becomes 2023-12; it is set before loadingData because the
				// worker reads it.
				time = String.valueOf(temp);
				progressDialog = ProgressDialog.show(LogPersonalListTest.this, "请稍等...", "信息加载中...", true,
						false);
				// 清空列表
				mEntityList.clear();
				loadingData();

				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				String b = String.valueOf(s).replace("-", "");
				// Going back stores the month's first day, such as 20231201, which both the
				// LogDate check and the next button press read.
				StaticParam.LogTime = Integer.valueOf(b.toString());

				// Forward controls show while LogTime is before LogDate, e.g. 20240201 against
				// 20240305.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}

			}

		});
		log_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals("0")) {

					m.replace("0", "");

				}
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				// December wraps to January of the next year: from 20241215 the target is month 1
				// of 2025.
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year += 1;
				}

				new StringBuilder()

				.append(String.valueOf(y) + "-")

				.append(String.valueOf(m) + "-");

				tv_log_time.setText(new StringBuilder()

				.append(String.valueOf(temp_year) + "年")

				.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)

				.append("月工作日志"));

				// 拼接时间
				StringBuilder s = new StringBuilder();

				StringBuilder a = new StringBuilder();

				s.append(temp_year);

				s.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);

				// Going forward sets the day to the month's last day, such as 20240131. The LogDate
				// check below compares against this value.
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, hence temp_mon - 1; February 2024 yields 29, so
				// LogTime becomes 20240229.
				cal.set(temp_year, temp_mon - 1, 1);
				s.append(cal.getActualMaximum(Calendar.DAY_OF_MONTH));

				String b = String.valueOf(s).replace("-", "");

				a.append(temp_year);

				a.append("-");

				a.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);

				StringBuilder temp = a;

				time = String.valueOf(temp);

				progressDialog = ProgressDialog.show(LogPersonalListTest.this,
						"请稍等...", "信息加载中...", true, false);
				mEntityList.clear();
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				StaticParam.LogTime = Integer.valueOf(b.toString());

				// Because the day is the month's last, moving into LogDate's month, e.g. 20240331
				// against 20240305, hides the forward controls.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}

			}
		});
		// 获取当前的年、月、日
		final Calendar c = Calendar.getInstance();

		// These fields are assigned again inside setDateTime, which also renders them.
		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Must follow the view lookups above; it also sets time before the first loadingData call
		// reads it.
		setDateTime();

		loadingData();

	}

	/**
	 * 初始化列表
	 */
	public void loadingData() {
		// Each call starts a new thread so the network call stays off the main thread; results
		// reach the UI only through handler message 1.
		new Thread() {
			public void run() {
				// 列表中数据
				JSONObject jsonResult1 = null;
				try {
					JSONObject param = new JSONObject();
					param.put("daily_month", time);
					param.put("sRow", 1);
					param.put("eRow", 31);

					jsonResult1 = PublicMethodDao.getData("mGetDailySelf",
							param);

					jsonResult = jsonResult1;

					Message message = new Message();
					message.what = 1;

					handler.sendMessage(message);

				} catch (Exception e) {
					// A failure here only prints the stack trace and sends no message, so handler
					// never dismisses the progress dialog for this load.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 初始化当前时间
	 */
	private void setDateTime() {

		// 获取当前的年、月、日

		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 设置当前日期

		updateDisplay();

	}

	/**
	 * 完成修改后,显示更改后的时间
	 */
	private void updateDisplay() {
		// The title month is not zero-padded here (2024年3月工作日志), while the month buttons pad it to
		// 03.
		tv_log_time.setText(new StringBuilder()

		.append(mYear + "年")

		.append(mMonth + 1 + "月")

		.append("工作日志"));

		StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1));
		time = sbtime.toString();

		StringBuilder sb = new StringBuilder();
		sb.append(mYear)
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1))
				.append(mDay < 10 ? "0" + mDay : mDay);
		StaticParam.testTiemString = sb.toString();
		// Today's date as yyyyMMdd, e.g. 20240305, becomes both testTiemString and LogTime, so the
		// month buttons step from this date.
		StaticParam.LogTime = Integer.valueOf(sb.toString());

		// Reloads only when rows are present; when the list is empty the caller decides, as
		// onDateSet does.
		if (mEntityList.size() > 0) {
			mEntityList.clear();
			loadingData();
			mListViewAdapter.notifyDataSetChanged();
		}

		// Since LogTime here holds the real day, picking a date on or after LogDate hides the
		// forward controls.
		if (StaticParam.LogDate <= StaticParam.LogTime) {
			tv_log_go.setVisibility(View.GONE);
			log_go.setVisibility(View.GONE);
		} else {
			tv_log_go.setVisibility(View.VISIBLE);
			log_go.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选择时间的监听
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// Captured before updateDisplay, which reloads only for a non-empty list; loading here
			// when it was empty gives each pick exactly one load.
			boolean reload = mEntityList.isEmpty();
			updateDisplay();
			if (reload) {
				loadingData();
			}
		}
	};

	/**
	 * 创建Dialog时的回调函数
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once for DATE_DIALOG_ID; the dialog is then reused and
		// onPrepareDialog refreshes its date.
		switch (id) {

		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}
		return null;
	}

	/**
	 * 每次show之前的回调函数
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Resets the reused picker before each show, so it opens on the last picked date, or today
		// before any pick.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * 数据加载的Handler
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; message 1 is posted by the loadingData worker after
			// jsonResult is set.
			switch (msg.what) {
			case 1:
				try {
					// A null result or a nonzero errorCode both end in the alert, leaving the list
					// as the caller cleared it.
					if (jsonResult == null
							|| jsonResult.getInt("errorCode") != 0) {
						progressDialog.dismiss();
						new AlertDialog.Builder(LogPersonalListTest.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					} else {

						// 隐藏进度条
						progressDialog.dismiss();
						// 转换出数组
						JSONArray meetingListInfos = jsonResult
								.getJSONArray("result");
						// 循环出实体
						for (int i = 0; i < meetingListInfos.length(); i++) {
							// Each item becomes one LogPersonalDao appended to mEntityList; a
							// missing key makes getString throw JSONException, which stops the
							// loop before the adapter is built.
							JSONObject jt = (JSONObject) meetingListInfos.get(i);
							/**
							 * 获得实体
							 */
							LogPersonalDao ld = new LogPersonalDao();
							// 添加时间,上午,下午,内容,公用
							ld.setAdd_time(jt.getString("add_day"));
							ld.setAm_content(jt.getString("amContent"));
							ld.setPm_content(jt.getString("pmContent"));
							// 设置自动加载的id,获得日志详情时需要用到
							ld.setDailyid(jt.getString("dailyid"));

							ld.setPic(jt.getString("pic"));
							mEntityList.add(ld);
						}

						// 页面展示
						listView = (ListView) findViewById(R.id.lp_lv);
						// A new adapter is built on every successful load, over the same
						// mEntityList instance.
						mListViewAdapter = new LogPersonalListAdapter(
								mContext, mEntityList);
						listView.setAdapter(mListViewAdapter);
						// 列表点中后跳转
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {

								// 建立跳转
								Intent intent = new Intent();
								intent.setClass(mContext, LogView.class);
								// 需要增加两个标识字段
								intent.putExtra("name", StaticParam.userName);
								intent.putExtra("dep", StaticParam.userDep);
								intent.putExtra("flag", "1");
								// position indexes mEntityList, the same list the adapter shows.
								intent.putExtra("dailyid", mEntityList.get(position).getDailyid());
								intent.putExtra("time", mEntityList.get(position).getAdd_time());
								startActivity(intent);

							}
						});
						// 更新动态
						mListViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {

				}
				break;
			default:
				// 数据加载异常
				Toast toast = Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG);
				toast.show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}

	};

	/**
	 * 计算当前日期，保存到 StaticParam.LogDate
	 */
	public void getDate() {
		// LogDate is today's yyyyMMdd number, e.g. 20240305 for 2024-03-05.
		Date date = new Date();
		// SimpleDateFormat uses the device's default time zone, so LogDate follows the local
		// calendar day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		StaticParam.LogDate = datetime;
	}

	/**
	 * Routes the date button click through saleHandler instead of calling showDialog directly.
	 */
	class DateButtonOnClickListener implements View.OnClickListener {

		public void onClick(View v) {

			Message msg = new Message();
			// A new Message's what is 0, equal to SHOW_DATAPICK, so the picker opens even when
			// this check fails.
			if (btn_log_st.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}
			saleHandler.sendMessage(msg);

		}
	}

	private static final int SHOW_DATAPICK = 0;
	/**
	 * Opens the managed date picker on the main thread; onCreateDialog builds it and
	 * onPrepareDialog refreshes it.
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
