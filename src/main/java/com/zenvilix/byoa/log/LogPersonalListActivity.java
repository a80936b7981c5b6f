/*
 * Shows the signed-in user's work log entries for one month and lets the user step between months
 * or pick one from a year-month dialog. Each month change clears the shared entry list and calls
 * loadingData, which fetches "mGetDailySelf" on a worker thread and stores the reply in
 * jsonResult. The worker then posts a message to the handler, which parses the reply on the main
 * thread and rebuilds the list adapter. The chosen month is held in two forms: `time` as "yyyy-MM"
 * for the request and StaticParam.LogTime as an integer yyyyMM. The forward arrow is hidden
 * whenever LogTime has reached StaticParam.LogDate, the current month.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPersonalListActivity extends Activity {
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	ListView listView;
	private ProgressDialog progressDialog = null;
	private CustomerDatePickerDialog dialog = null;
	private LogPersonalListAdapter mListViewAdapter;
	/**
	 * One list instance is shared with every adapter built from it, so clearing it and calling
	 * notifyDataSetChanged empties the visible rows until the handler refills it.
	 */
	private List<LogPersonalDao> mEntityList = new ArrayList<LogPersonalDao>();
	private Calendar mCalendar = null;
	/** 当前年 */
	private int m_year;
	/** 当前月 */
	private int m_month;
	/** 当前日 */
	private int m_day;
	/** 当前系统年月 */
	private int datetime;
	private Thread mThread;
	/** 上下文 */
	private Context mContext;
	/**
	 * Written by the loading thread and read by the handler only after message 1 arrives.
	 */
	private JSONObject jsonResult;
	private DatePicker mDatePicker;
	private TextView tv_log_time, tv_log_back, tv_log_go;
	private Button btn_log_st;
	private ImageButton log_go, log_back;
	/** 时间 */
	private int mYear, mMonth, mDay;

	/**
	 * Month sent to the server as daily_month, always "yyyy-MM" with a zero-padded month, e.g.
	 * "2024-03".
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = LogPersonalListActivity.this;
		setContentView(R.layout.log_test_personlist);
		mCalendar = Calendar.getInstance();
		// StaticParam.LogDate must be set here, before the first LogDate/LogTime comparison below.
		LogPersonalListActivity.this.getDate();
		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(StaticParam.userName);
		super.onCreate(savedInstanceState);

		// The handler dismisses this dialog on both the success and the failure path.
		progressDialog = ProgressDialog.show(mContext, "请稍等...",
				"信息加载中...", true, false);

		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);
		btn_log_st = (Button) findViewById(R.id.log_selectdate);
		btn_log_st.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示日期对话框
				showDialog();
			}
		});
		// Sets LogTime to the current month, which normally equals LogDate, so the check below
		// starts with the forward controls hidden.
		setDateTime();
		if (StaticParam.LogDate <= StaticParam.LogTime) {
			tv_log_go.setVisibility(View.GONE);
			log_go.setVisibility(View.GONE);
		} else {
			tv_log_go.setVisibility(View.VISIBLE);
			log_go.setVisibility(View.VISIBLE);
		}
		log_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// LogTime is read as yyyyMM: for 202403 the year is "2024" and the month "03", and
				// Integer.valueOf("03") gives 3.
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				// Stepping back from January wraps to December of the previous year, e.g. 202401
				// becomes month 12 of 2023.
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year--;
				}

				new StringBuilder()
						.append(new StringBuilder().append(y).append("-")
								.toString())
						.append(new StringBuilder().append(m).append("-")
								.toString());
				// 刷新界面上显示的更新时间
				tv_log_time.setText(new StringBuilder().append(
						new StringBuilder().append(String.valueOf(temp_year))
								.append("年").toString()).append(
						temp_mon < 10 ? "0" + temp_mon : temp_mon).append(
						"月工作日志"));
				StringBuilder s = new StringBuilder();
				StringBuilder sbMonth = new StringBuilder();

				s.append(temp_year)
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)
						.append("01");
				// Rebuilds `time` as "yyyy-MM" for the new month, e.g. "2023-12", which
				// loadingData reads when its thread runs.
				StringBuilder temp2 = sbMonth.append(temp_year).append("-").append(
						temp_mon < 10 ? "0" + temp_mon : temp_mon);
				time = String.valueOf(temp2);
				// 判断底部按钮显示与隐藏
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(mContext,
						"请稍等...", "信息加载中...", true, false);
				// Loading is asynchronous, so the list is emptied and the adapter notified now,
				// and the new rows appear only when the handler receives the reply.
				mEntityList.clear();
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				// Stored as yyyyMM by removing the dash, e.g. "2023-12" becomes 202312.
				StaticParam.LogTime = Integer.valueOf(timetemp);
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
					log_back.setVisibility(View.VISIBLE);
					log_back.setVisibility(View.VISIBLE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}
			}
		});

		log_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5)
						.equals("0")) {
					m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				// Stepping forward from December wraps to January of the next year, e.g. 202412
				// becomes month 1 of 2025.
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year++;
				}

				new StringBuilder()
						.append(new StringBuilder().append(y).append("-")
								.toString())
						.append(new StringBuilder().append(m).append("-")
								.toString());

				// 刷新界面上显示的更新时间
				tv_log_time.setText(new StringBuilder().append(
						new StringBuilder().append(String.valueOf(temp_year))
								.append("年").toString()).append(
						temp_mon < 10 ? "0" + temp_mon : temp_mon).append(
						"月工作日志"));
				StringBuilder s = new StringBuilder();
				StringBuilder sbMonth = new StringBuilder();

				String temp1 = s.append(temp_year)
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)
						.append("29").toString();
				temp1.replace("-", "");
				StringBuilder temp2 = sbMonth.append(temp_year).append("-").append(
						temp_mon < 10 ? "0" + temp_mon : temp_mon);
				time = String.valueOf(temp2);
				// 判断底部按钮显示与隐藏
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(mContext,
						"请稍等...", "信息加载中...", true, false);
				mEntityList.clear();
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				StaticParam.LogTime = Integer.valueOf(timetemp);
				// Reaching the current month hides the forward controls again, e.g. LogDate 202405
				// and new LogTime 202405.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}
			}
		});
		final Calendar now = Calendar.getInstance();
		m_year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; m_year and m_month are the dialog's starting year and
		// month.
		m_month = now.get(Calendar.MONTH);
		mDay = now.get(Calendar.DAY_OF_MONTH);

		setDateTime();

		// 加载数据源
		mEntityList.clear();
		// Initial load for the current month set by setDateTime.
		loadingData();
	}

	// 加载数据
	public void loadingData() {
		// The request runs off the main thread, and the only way back is the shared jsonResult
		// field plus a handler message.
		new Thread() {
			public void run() {
				try {
					mEntityList.clear();
					JSONObject param = new JSONObject();
					param.put("daily_month", time);
					// Asks for rows 1 through 31 of the month's entries.
					param.put("sRow", 1);
					param.put("eRow", 31);
					jsonResult = PublicMethodDao.getData("mGetDailySelf", param);

					// 成功获取结果
					Message message = new Message();
					message.what = 1;// 调用handleMessage方法
					handler.sendMessage(message);
				} catch (Exception ex) {
					// Any failure, including one thrown while building the request, is reported as
					// message 2.
					ex.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 用Handler处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 means the request completed, 2 means it threw; any other value only shows a toast.
			switch (msg.what) {
			case 1:
				try {
					// A null reply shows the failure alert, and the progress dialog is still
					// dismissed in finally.
					if (jsonResult != null) {
						Log.e("个人日志", jsonResult.toString());
						mEntityList.clear();
						// 解析内容
						if (jsonResult.getInt("errorCode") == 0) {
							// Rows are parsed only when errorCode is 0; any other code leaves the
							// list empty with no alert.
							JSONArray result = jsonResult.getJSONArray("result");
							for (int i = 0; i < result.length(); i++) {
								JSONObject row = (JSONObject) result.get(i);

								LogPersonalDao entity = new LogPersonalDao();

								// getString throws JSONException for a missing key, which ends the
								// loop before the adapter is rebuilt, leaving any rows parsed so
								// far in the list.
								entity.setAdd_time(row.getString("add_day"));
								entity.setAm_content(row.getString("amContent"));
								entity.setPm_content(row.getString("pmContent"));
								entity.setDailyid(row.getString("dailyid"));
								entity.setPic(row.getString("pic"));

								mEntityList.add(entity);

							}
							listView = (ListView) findViewById(R.id.lp_lv);
							// A new adapter is built on each successful load over the same
							// mEntityList instance.
							mListViewAdapter = new LogPersonalListAdapter(
									mContext, mEntityList);
							listView.setAdapter(mListViewAdapter);
							// 设置监听
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// The tapped position indexes mEntityList directly, so the
									// adapter must show that list in the same order.
									Intent intent = new Intent();
									intent.setClass(mContext, LogView.class);
									intent.putExtra("name", StaticParam.userName);
									intent.putExtra("dep", StaticParam.userDep);
									intent.putExtra("flag", "1");
									intent.putExtra("dailyid", mEntityList.get(
											arg2).getDailyid());
									intent.putExtra("time", mEntityList
											.get(arg2).getAdd_time());
									startActivity(intent);
								}
							});
						}
					} else {
						new AlertDialog.Builder(LogPersonalListActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}

				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException", e
							.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("LogPersonalListActivity", "handleMessage", e);
					new AlertDialog.Builder(LogPersonalListActivity.this)
							.setMessage("信息详情加载失败，请确保网络、服务正常！")
							.show();
				} finally {
					// Runs after success, JSON failure or any other exception, so the loading
					// dialog never stays open after message 1.
					progressDialog.dismiss();
				}
				break;
			case 2:
				// Message 2 has no finally block, so it dismisses the dialog before showing the
				// alert.
				progressDialog.dismiss();
				new AlertDialog.Builder(LogPersonalListActivity.this).setMessage(
						"信息详情加载失败，请确保网络、服务正常！").show();
				break;
			default:
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	/**
	 * Resets the view to the current month in both forms, e.g. March 2024 gives time "2024-03" and
	 * LogTime 202403.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		final StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-").append(
				(mMonth < 10) ? "0" + mMonth : mMonth);
		time = sbtime.toString();
		StaticParam.LogTime = Integer.valueOf(new StringBuilder(String
				.valueOf(String.valueOf(mYear)))
				.append(String.valueOf(mMonth < 10 ? "0" + mMonth : mMonth))
				.toString());
		// Unlike the arrow handlers, the title uses the unpadded month, e.g. "2024年3月工作日志".
		tv_log_time.setText(new StringBuilder().append(mYear).append("年")
				.append(mMonth).append("月工作日志"));
	}

	/**
	 * 得到当前年月
	 */
	public void getDate() {
		Date date = new Date();// 取时间
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");

		// "yyyy-MM" with the dash removed gives the current month as an integer, e.g. "2024-03"
		// becomes 202403.
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		StaticParam.LogDate = datetime;
	}

	/**
	 * 隐藏日期控件中的日
	 */

	public void hintPicker(DatePicker picker) {
		// Reaches the picker's day and month views through reflection on private DatePicker
		// fields, hides the day and keeps the month visible.
		Field field;
		Field field1;
		Class<?> c = picker.getClass();
		try {
			// The field names depend on the platform level: "mDaySpinner"/"mMonthSpinner" from API
			// 14 on, "mDayPicker"/"mMonthPicker" below it.
			if (Build.VERSION.SDK_INT >= 14) {
				field = c.getDeclaredField("mDaySpinner");
				field1 = c.getDeclaredField("mMonthSpinner");
			} else {
				field = c.getDeclaredField("mDayPicker");
				field1 = c.getDeclaredField("mMonthPicker");
			}
			field.setAccessible(true);
			field1.setAccessible(true);
			View dayPicker = (View) field.get(picker);
			View monthPicker = (View) field1.get(picker);
			dayPicker.setVisibility(View.GONE);
			monthPicker.setVisibility(View.VISIBLE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 显示年月选择对话框
	public void showDialog() {
		// The day comes from mCalendar, which is set once in onCreate, while year and month come
		// from m_year/m_month, which onDateChanged updates, so reopening starts at the last month
		// scrolled to.
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		dialog = new CustomerDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// 刷新界面上显示的更新时间
						tv_log_time.setText(new StringBuilder().append(year)
								.append("年").append(monthOfYear + 1).append("月工作日志"));
						StringBuilder sb = new StringBuilder();
						StringBuilder sb2 = new StringBuilder();

						// sb becomes yyyyMM for LogTime, e.g. year 2024 with zero-based month 2
						// gives "202403".
						sb = sb.append(String.valueOf(year)).append(
								String.valueOf(monthOfYear + 1 < 10 ? "0"
										+ (monthOfYear + 1) : (monthOfYear + 1)));

						// sb2 becomes the "yyyy-MM" request month, e.g. "2024-03".
						sb2 = sb2.append(String.valueOf(year)).append("-")
								.append(
										String
												.valueOf(monthOfYear + 1 < 10 ? "0"
														+ (monthOfYear + 1)
														: (monthOfYear + 1)));
						// 判断是否显示底部按钮
						StaticParam.LogTime = Integer.parseInt(sb.toString());
						if (StaticParam.LogDate <= StaticParam.LogTime) {
							tv_log_go.setVisibility(View.GONE);
							log_go.setVisibility(View.GONE);
						} else {
							tv_log_go.setVisibility(View.VISIBLE);
							log_go.setVisibility(View.VISIBLE);
						}
						// 根据所选年月重新加载日志
						time = sb2.toString();
						mEntityList.clear();
						loadingData();

						if (mListViewAdapter != null) {
							mListViewAdapter.notifyDataSetChanged();
						}
					}
				}, m_year, m_month, day);
		dialog.show();
		// 隐藏日期对话框中的日
		mDatePicker = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (mDatePicker != null) {
			hintPicker(mDatePicker);
		}

		// 刷新日期对话框标题上显示的更新时间
		dialog.setTitle(new StringBuilder().append(m_year).append("年").append(
				m_month + 1).append("月").toString());
	}

	// 查询出日期对话框中的DatePicker容器
	public DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found, or null when group is null
		// or holds none.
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

	/** 日期对话框类 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Since the day is hidden, the title shows only year and month as the user scrolls, and
		 * the scrolled values are saved for the next showDialog.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Sets the title on the outer `dialog` field, the instance showDialog assigned.
			dialog.setTitle(new StringBuilder().append(year).append("年").append(
					month + 1).append("月").toString());
			m_year = year;
			m_month = month;
		}

	}

	@Override
	protected void onResume() {
		// 判断是否添加,如果添加则刷新页面
		if (mEntityList.isEmpty() == false && StaticParam.LOG_FLAG == 1) {
			// Reloads only when the list already has entries and StaticParam.LOG_FLAG is 1, then
			// resets the flag so the refresh happens once. On the first resume right after
			// onCreate, the list is still empty because the handler runs later on the same main
			// thread, so the initial load is not repeated.
			progressDialog = ProgressDialog.show(mContext, "请稍等...",
					"信息加载中...", true, false);
			mEntityList.clear();
			loadingData();
			mListViewAdapter.notifyDataSetChanged();
			StaticParam.LOG_FLAG = 0;
		}

		super.onResume();
	}
}
