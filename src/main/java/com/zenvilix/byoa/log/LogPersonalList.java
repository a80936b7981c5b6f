/*
 * Shows the signed-in user's personal daily log for one month as a paged list, fetching pages from
 * the server on a worker thread whenever the user scrolls to the loading footer. The month is kept
 * twice: as the "yyyy-MM" string sent as daily_month, and as a yyyyMMdd number in
 * StaticParam.LogTime, which is compared with today's number in StaticParam.LogDate to hide the
 * next-month controls. The back button, the forward button and the date picker each change the
 * month and then call initLoadData, which clears the list and resets paging so the next scroll
 * fetches from row 1. The worker stores its reply in jsonResult, and the main-thread handler
 * parses it, appends rows and advances sRow.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * 个人日志列表 个人日志列表主类
 */
public class LogPersonalList extends Activity {

	private Context mContext;

	private ListView mListView;

	private LogPersonalListAdapter mListViewAdapter;

	private List<LogPersonalDao> mEntityList = new ArrayList<LogPersonalDao>();

	private Thread mThread;

	/**
	 * First visible position at the last fetch; the scroll listener skips a fetch while the
	 * position is unchanged, and -1 means no fetch yet.
	 */
	private int mLastItem = -1;

	/**
	 * First row number of the next page to request; -1 blocks scroll loading, initLoadData sets it
	 * to 1, and each non-empty reply adds PER_NUMS.
	 */
	private int sRow = -1;

	private final LayoutParams mLoadingLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	private LinearLayout mMoreLayout;

	private TextView tv_log_time;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private Button btn_log_st;
	/**
	 * Written by the worker thread and read by the handler once the what=1 message arrives.
	 */
	private JSONObject jsonResult;
	/**
	 * Month sent as daily_month, in "yyyy-MM" form.
	 */
	private String time;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply received: either parse and append a page, or drop the footer when the reply is
			// missing or carries a non-zero errorCode.
			case 1:
				try {
					if (jsonResult == null
							|| jsonResult.getInt("errorCode") != 0) {
						mListView.removeFooterView(mMoreLayout);
						// This break leaves the switch, so an error reply neither changes sRow nor
						// touches the list.
						break;
					}
					JSONArray result = jsonResult.getJSONArray("result");
					int l = result.length();
					// A short page means there are no more rows, so the footer is dropped and
					// scrolling cannot reach it to fetch again.
					if (l < StaticParam.PER_NUMS) {
						mListView.removeFooterView(mMoreLayout);
					}
					for (int i = 0; i < result.length(); i++) {
						JSONObject _perRow = (JSONObject) result.get(i);
						LogPersonalDao ld = new LogPersonalDao();
						ld.setAdd_time(_perRow.getString("add_day"));
						ld.setAm_content(_perRow.getString("amContent"));
						ld.setPm_content(_perRow.getString("pmContent"));
						ld.setDailyid(_perRow.getString("dailyid"));
						ld.setPic(_perRow.getString("pic"));
						// Duplicate check uses LogPersonalDao's equality, so a row already held is
						// not added twice.
						if (!mEntityList.contains(ld)) {
							mEntityList.add(ld);
						}
					}
					mListViewAdapter.notifyDataSetChanged();
					// Restores the position saved when the fetch began, so the list does not jump
					// after new rows are appended.
					mListView.setSelection(mLastItem);

					// sRow moves to the next page only when the list holds rows.
					if (mEntityList.size() < 1) {
						mListView.setVisibility(View.GONE);
					} else {
						sRow += StaticParam.PER_NUMS;
						mListView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException", e
							.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("BaseFragment - Handler handler - Exception",
							e.getLocalizedMessage());
				}
				break;
			// Reached through sendEmptyMessage(0) when the worker's request throws.
			default: {
				mListView.removeFooterView(mMoreLayout);
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
				break;
			}
		}
	};

	private ImageButton log_back;
	private ImageButton log_go;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int datetime;

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
	 *            is null.</b>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.log_test_personlist);
		mListView = (ListView) findViewById(R.id.lp_lv);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at index mEntityList.size(), so tapping it must not open a row.
				if (position >= mEntityList.size()) return;

				Intent localIntent = new Intent();
				localIntent.setClass(mContext, LogView.class);

				localIntent.putExtra("name", StaticParam.userName);
				localIntent.putExtra("dep", StaticParam.userDep);
				// Opens LogView for the tapped day's dailyid, passing flag "1" and that row's
				// add_time.
				localIntent.putExtra("flag", "1");
				localIntent.putExtra("dailyid", mEntityList.get(position)
						.getDailyid());
				localIntent.putExtra("time",
						mEntityList.get(position).getAdd_time());

				startActivity(localIntent);
			}
		});

		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(StaticParam.userName);

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when the scroll position moves; loadingData decides whether the bottom has
				// been reached.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});

		// Installs the adapter and footer before any scroll callback can need them.
		initLoadData();

		super.onCreate(savedInstanceState);

		/* 取得控件id */
		tv_log_time = (TextView) findViewById(R.id.log_person_time);

		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);
		btn_log_st = (Button) findViewById(R.id.log_selectdate);
		btn_log_st.setOnClickListener(new DateButtonOnClickListener());

		/* 添加按钮事件监听器 */
		log_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {/* 获取上个月月份 */
				// Splits LogTime into year (chars 0-4) and month (chars 4-6); a leading zero is
				// stripped, so "03" becomes "3", while "10" keeps its zero because its first char
				// is "1".
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals(
						"0")) {
					m = m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				// Wraps around the year: month 1 minus one gives 0, which becomes month 12 of the
				// previous year.
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year = temp_year - 1;
				}
				tv_log_time.setText(temp_year + "年"
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon) + "月工作计划");
				String str = String.valueOf(temp_year)
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon) + "01";
				String a = str.replace("-", "");
				// The back step stores day 01 of the new month, so LogTime stays below today's
				// LogDate and the forward controls stay visible.
				StaticParam.LogTime = Integer.valueOf(a.toString());
				time = temp_year + "-" + (temp_mon < 10 ? "0" + temp_mon : temp_mon);
				initLoadData();
				// Forward controls are hidden once the shown month's number reaches today's, so
				// the user cannot go past the current date.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}
			}
		});

		/* 添加事件监听 */
		log_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {/* 获取下个月月份 */
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4, 6);
				if (String.valueOf(StaticParam.LogTime).substring(4, 5).equals(
						"0")) {
					m = m.replace("0", "");
				}
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				// Month 12 plus one becomes month 1 of the next year.
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year = temp_year + 1;
				}

				tv_log_time.setText(temp_year + "年"
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon) + "月工作计划");
				Calendar cal = Calendar.getInstance();
				cal.set(temp_year, temp_mon - 1, 1);
				// The forward step stores the month's last day; for example February of a leap
				// year ends in 29, so any month holding today gives LogTime >= LogDate and hides
				// the forward controls.
				String str = String.valueOf(temp_year)
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon)
						+ cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				String a = str.replace("-", "");
				StaticParam.LogTime = Integer.valueOf(a.toString());
				time = temp_year + "-" + (temp_mon < 10 ? "0" + temp_mon : temp_mon);
				initLoadData();
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(View.GONE);
					log_go.setVisibility(View.GONE);
				} else {
					tv_log_go.setVisibility(View.VISIBLE);
					log_go.setVisibility(View.VISIBLE);
				}
			}
		});

		/* 获取当前系统日期 */
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Shows the current month and sets time and LogTime before the user can change months.
		setDateTime();
	}

	/**
	 * Resets paging for a newly chosen month: the fetch position, start row 1, an empty list and a
	 * fresh footer.
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		if (mListViewAdapter == null) {
			initMoreLayout();
			mListViewAdapter = new LogPersonalListAdapter(mContext, mEntityList);
			mListView.setAdapter(mListViewAdapter);
		} else {
			// The old footer is removed before a new one is added, so only one footer is attached.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		mEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		mListView.setSelection(1);

	}

	private void initMoreLayout() {

		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar _pb = new ProgressBar(mContext);
		_pb.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(_pb, mLoadingLayoutParams);

		TextView localTextView = new TextView(mContext);
		localTextView.setText("20条载入中...");
		mMoreLayout.addView(localTextView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);
	}

	/**
	 * Fetches the next page only when the last visible position equals the item count, meaning the
	 * footer has scrolled into view.
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {

			Log.d(this.toString(), "开线程去下载网络数据");
			// Saved so the handler can restore this position and the scroll listener can skip
			// repeat calls.
			mLastItem = firstVisibleItem;
			// Only one request runs at a time; scroll events during a running fetch do nothing.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("daily_month", time);
							param.put("sRow", sRow);
							// Asks for an inclusive range of PER_NUMS rows; with a page size of
							// 20, sRow 1 gives rows 1 to 20 and the next page 21 to 40.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);

							jsonResult = PublicMethodDao.getData(
									"mGetDailySelf", param);
							Message localMessage = new Message();
							localMessage.what = 1;
							handler.sendMessage(localMessage);

						} catch (Exception localException) {
							localException.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				};
				mThread.start();
			}
		}
	}

	private void setDateTime() {

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 更新日期
		updateDisplay();

	}

	// 修改日期的显示
	private void updateDisplay() {

		// 月份从0开始计数，因此要+1
		tv_log_time.setText(new StringBuilder().append(mYear).append("年")
				.append(mMonth + 1).append("月").append("工作计划"));
		// The request month is "yyyy-MM", the form the server matches.
		StringBuffer sbtime = new StringBuffer();
		// Pads the month to two digits, so the seventh month becomes "07".
		sbtime.append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1));
		time = sbtime.toString();

		StringBuilder sb = new StringBuilder();
		sb
				.append(mYear)
				.append(
						(mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append(mDay < 10 ? "0" + mDay : mDay);
		// Builds LogTime as yyyyMMdd from the picked or current date and refreshes LogDate before
		// comparing the two; today's date gives equal numbers, so the forward controls are hidden.
		StaticParam.LogTime = Integer.valueOf(sb.toString());
		getDate();
		if (StaticParam.LogDate <= StaticParam.LogTime) {
			tv_log_go.setVisibility(View.GONE);
			log_go.setVisibility(View.GONE);
		} else {
			tv_log_go.setVisibility(View.VISIBLE);
			log_go.setVisibility(View.VISIBLE);
		}
	}

	// 日期控件的事件
	// 建立DatePickerDialog对象，用来创建DatePickerDialog对话框.

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Shows the picked month first so that time is updated before initLoadData resets
			// paging.
			updateDisplay();
			initLoadData();
		}
	};

	// 调用日期类
	Handler saleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// Opens the date picker through the activity's managed dialogs, so onCreateDialog
				// builds it and onPrepareDialog fills it.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	// 添加按钮时间监听类
	class DateButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			if (btn_log_st.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;
			}
			saleHandler.sendMessage(msg);
		}

	}

	// 先建立dialog
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:
			// The dialog is built once; onPrepareDialog loads the current fields into it each time
			// it is shown.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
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

	// 当前时间
	public void getDate() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formats today as "yyyy-MM-dd", drops the dashes and parses the rest, giving a yyyyMMdd
		// number that can be compared directly with LogTime.
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		// LogDate is today's yyyyMMdd number.
		StaticParam.LogDate = datetime;
	}

}
