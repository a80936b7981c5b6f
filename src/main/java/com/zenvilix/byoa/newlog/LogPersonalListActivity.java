/*
 * Lists one selected person's work log entries for one month, with back and forward labels that
 * step the month. The month lives in shared static LogStaticParam fields: the arrow listeners
 * parse LogTime, write the new month to LOG_YEAR, LOG_MONTH, LOG_P_TIME and LogTime, and then
 * reload. loadingData sends LOG_P_TIME and the selected user's port id to "mGetDaily" on a worker
 * thread. The handler turns each result row into a LogPersonalDao plus one morning and one
 * afternoon ReviewDao and binds them to a new adapter. Tapping a row opens LogView for that entry,
 * and coming back to this screen reloads it.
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
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogPersonalListAdapter;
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

public class LogPersonalListActivity extends BaseActivity
{
	/** current activity context */
	private Context mContext = null;

	/** This is loading waiting dialog */
	private ProgressDialog progressDialog = null;

	/** This is working Logs dataentity list */
	private List<LogPersonalDao> mEntityList = new ArrayList<LogPersonalDao>();

	/** This is listview */
	ListView listView = null;

	/** This is adapter object */
	private LogPersonalListAdapter mListViewAdapter;

	/** This is JsonObject which include jsonArray that acquired from server */
	private JSONObject jsonResult = null;

	/**
	 * The current month as yyyyMM digits, set by getDate and copied to LogStaticParam.LogDate.
	 */
	private int datetime;

	/** listview empty text */
	private TextView listview_nulltext = null;

	private TextView tv_log_time = null;
	private TextView tv_log_back = null;
	private TextView tv_log_go = null;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/** This is selected date */
	private String time = null;

	/**
	 * Year and month copied from LogStaticParam by setDateTime. mDay is always set to 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private int m_year;
	private int m_month;
	private int m_day;
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mContext = this;

		setContentView(R.layout.newlog_personlist);
		getDate();
		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(LogStaticParam.SELECT_NAME);
		super.onCreate(savedInstanceState);

		// The handler closes whichever dialog this field holds when its message arrives, so each
		// reload stores its new dialog here.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true, false);

		listView = (ListView) findViewById(R.id.lp_lv);
		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);

		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		tv_log_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// LogTime is read as yyyyMM: the first four digits are the year and digits five
				// and six the month. A value shorter than six digits makes substring throw.
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0"))
				{
					m.replace("0", "");
				}
				int temp_year = 0;
				// Stepping back from month 01 gives 0, which wraps to month 12 with the year
				// reduced by one. From month 07 it gives 6 in the same year.
				int temp_mon = Integer.valueOf(m) - 1;
				temp_year = Integer.valueOf(y);
				if (temp_mon <= 0)
				{
					temp_mon = 12;
					temp_year = temp_year - 1;
				}
				StringBuilder dateTimeTo = new StringBuilder()
						.append(String.valueOf(y) + "-")
						.append(String.valueOf(m) + "-");
				tv_log_time.setText("" + String.valueOf(temp_year) + "年"
						+ temp_mon + "月工作日志");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder sBuilder = new StringBuilder();
				StringBuilder aBuilder = new StringBuilder();

				String ftime = sBuilder.append(temp_year)
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)
						.append("01").toString();

				StringBuilder temp2 = aBuilder.append(temp_year).append("-")
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);
				// time becomes the year, a dash and a two-digit month, so month 6 gives "-06"
				// after the year. LOG_P_TIME gets this value, and LogTime gets it without the
				// dash, so the next click parses the new month.
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(
						LogPersonalListActivity.this, "请稍等...", "信息加载中...", true,
						false);
				// This has to be set before loadingData starts the worker, which reads LOG_P_TIME
				// for query_month.
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		tv_log_go.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String y = String.valueOf(LogStaticParam.LogTime).substring(0,
						4);
				String m = String.valueOf(LogStaticParam.LogTime).substring(4,
						6);
				if (String.valueOf(LogStaticParam.LogTime).substring(4, 5)
						.equals("0"))
				{
					m.replace("0", "");
				}
				int temp_year = 0;
				int temp_mon = Integer.valueOf(m) + 1;
				temp_year = Integer.valueOf(y);
				// Stepping forward from month 12 gives 13, which wraps to month 1 with the year
				// increased by one.
				if (temp_mon >= 13)
				{
					temp_mon = 01;
					temp_year = temp_year + 1;
				}
				StringBuilder dateTimeTo = new StringBuilder()
						.append(String.valueOf(y) + "-")
						.append(String.valueOf(m) + "-");
				tv_log_time.setText("" + String.valueOf(temp_year) + "年"
						+ temp_mon + "月工作日志");
				LogStaticParam.LOG_YEAR = temp_year;
				LogStaticParam.LOG_MONTH = temp_mon;
				StringBuilder sBuilder = new StringBuilder();
				StringBuilder aBuilder = new StringBuilder();
				String etime = sBuilder.append(temp_year)
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon)
						.append("29").toString().replace("-", "");

				StringBuilder temp2 = aBuilder.append(temp_year).append("-")
						.append(temp_mon < 10 ? "0" + temp_mon : temp_mon);
				time = String.valueOf(temp2);
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(
						LogPersonalListActivity.this, "请稍等...", "信息加载中...", true,
						false);
				LogStaticParam.LOG_P_TIME = time;
				mEntityList.clear();
				loadingData();
				LogStaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});

		// setDateTime derives the label and LogTime from LOG_YEAR and LOG_MONTH but does not set
		// LOG_P_TIME, so this first request sends whatever month LOG_P_TIME already holds.
		setDateTime();
		mEntityList.clear();
		loadingData();

	}

	/**
	 * This is handler object that analyze json data and change it list
	 */
	private Handler handler = new Handler()
	{
		/**
		 * according to return value that added in message object, it process to
		 * change data
		 */
		public void handleMessage(Message msg)
		{
			// Every message, success or failure, closes the dialog before anything else runs.
			progressDialog.dismiss();

			switch (msg.what)
			{
			case 1:
				try
				{
					if (jsonResult != null)
					{
						// A non-zero errorCode changes neither the list nor which view is visible.
						if (jsonResult.getInt("errorCode") == 0)
						{
							mEntityList.clear();

							JSONArray result = jsonResult
									.getJSONArray("result");
							System.out.println(result.toString());

							JSONObject _perRow = null;

							// Each result row adds exactly one entry to amList and one to pmList,
							// so index i in mEntityList, amList and pmList always refers to the
							// same entry.
							List<ReviewDao> amList = new ArrayList<ReviewDao>();
							List<ReviewDao> pmList = new ArrayList<ReviewDao>();

							if (result.length() > 0)
							{
								for (int i = 0; i < result.length(); i++)
								{
									_perRow = (JSONObject) result.get(i);
									LogPersonalDao ld = new LogPersonalDao();
									ld.setAdd_time(_perRow.getString("add_day"));
									ld.setAm_content(_perRow
											.getString("amContent"));
									ld.setPm_content(_perRow
											.getString("pmContent"));
									// content is filled from amContent, the same value stored in
									// am_content.
									ld.setContent(_perRow
											.getString("amContent"));
									ld.setDailyid(_perRow
											.getString("dailyid"));
									ld
											.setDisplay_name(_perRow
													.getString("display_name"));
									mEntityList.add(ld);

									JSONArray amArray = _perRow
											.getJSONArray("amReview");
									ReviewDao amDao = new ReviewDao();
									// Only the first review is kept. An empty array still adds a
									// blank ReviewDao, which keeps the three lists aligned.
									if (amArray.length() > 0)
									{
										JSONObject amOj = (JSONObject) amArray
												.get(0);
										amDao.setId(amOj.getString("id"));
										amDao
												.setReview_content(amOj
														.getString("review_content"));
										amDao
												.setReview_time(amOj
														.getString("review_time"));
										amDao
												.setReview_username(amOj
														.getString("review_username"));
									}
									amList.add(amDao);

									JSONArray pmArray = _perRow
											.getJSONArray("pmReview");
									ReviewDao pmDao = new ReviewDao();
									if (pmArray.length() > 0)
									{
										JSONObject pmOj = (JSONObject) pmArray
												.get(0);
										pmDao.setId(pmOj.getString("id"));
										pmDao
												.setReview_content(pmOj
														.getString("review_content"));
										pmDao
												.setReview_time(pmOj
														.getString("review_time"));
										pmDao
												.setReview_username(pmOj
														.getString("review_username"));
									}
									pmList.add(pmDao);

								}

								// Each successful load builds a new adapter over the refilled
								// lists rather than updating the previous one.
								mListViewAdapter = new LogPersonalListAdapter(
										mContext, mEntityList, amList, pmList);

								listView.setAdapter(mListViewAdapter);
								listView
										.setOnItemClickListener(new AdapterView.OnItemClickListener()
										{
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id)
											{
												Intent intent = new Intent();
												intent
														.setClass(mContext,
																LogView.class);
												// position indexes mEntityList directly, which
												// matches the rows because the adapter was built
												// from the same list.
												intent
														.putExtra(
																"dailyid",
																mEntityList
																		.get(
																				position)
																		.getDailyid());
												intent
														.putExtra(
																"time",
																mEntityList
																		.get(
																				position)
																		.getAdd_time());
												intent.putExtra("flag",
														"select");
												startActivity(intent);
											}
										});
								listview_nulltext.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								mListViewAdapter.notifyDataSetChanged();
							}
							else
							{
								// An empty result array shows the empty-text view in place of the
								// list.
								listview_nulltext.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
					}
				}
				catch (JSONException e)
				{
					Log.e("BaseFragment - Handler handler - JSONException", e
							.getLocalizedMessage());
				}
				catch (Exception e)
				{
					Log.e("loguser", String.valueOf(e));
				}
				break;
			case 2:
				// On failure the list keeps whatever the adapter holds, often rows already cleared
				// before loading. It is only refreshed before the toast.
				if (mListViewAdapter != null)
				{
					mListViewAdapter.notifyDataSetChanged();
				}
				Toast.makeText(mContext, "信息加载失败", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	// get json data from server using http and save it
	public void loadingData()
	{
		// The worker stores the response in the jsonResult field and then posts what = 1. The
		// handler reads that field on the main thread. No response or any exception posts what = 2
		// instead.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{

				try
				{
					JSONObject param = new JSONObject();
					// query_month is the year-dash-month string in LOG_P_TIME, and user_portid
					// selects whose entries are returned.
					param.put("query_month", LogStaticParam.LOG_P_TIME);
					param.put("user_portid", LogStaticParam.SELECT_USER_PORT_ID);

					jsonResult = HttpComm.getData("mGetDaily", param);

					Message message = new Message();
					message.what = jsonResult == null ? 2 : 1;
					handler.sendMessage(message);

				}
				catch (Exception e)
				{
					e.printStackTrace();

					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	private void setDateTime()
	{
		// With LOG_MONTH 3, time ends in "-03" and LogTime becomes the year times 100 plus 3. This
		// is the six-digit form the arrow listeners parse.
		mYear = LogStaticParam.LOG_YEAR;
		mMonth = LogStaticParam.LOG_MONTH;
		mDay = 1;
		StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-").append(
				mMonth < 10 ? "0" + mMonth : mMonth);
		time = sbtime.toString();
		LogStaticParam.LogTime = Integer.valueOf(new StringBuilder()
				.append(String.valueOf(mYear))
				.append(String.valueOf(mMonth < 10 ? "0" + mMonth : mMonth))
				.toString());

		tv_log_time.setText("" + mYear + "年" + mMonth + "月工作日志");
	}

	public void getDate()
	{
		Date date = new Date();

		Calendar gc = new GregorianCalendar();

		gc.setTime(date);

		date = gc.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		// Formatting as yyyy-MM and removing the dash gives six digits with the month padded to
		// two, read as one integer.
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		LogStaticParam.LogDate = datetime;
	}

	/**
	 * Counts onResume calls so that the first one, which follows the load started in onCreate,
	 * does not start a second request.
	 */
	private int Flag_fir = 0;

	@Override
	protected void onResume()
	{
		// The list is emptied and the adapter told on every resume, so old rows disappear while
		// the reload runs.
		mEntityList.clear();
		if (mListViewAdapter != null)
		{
			mListViewAdapter.notifyDataSetChanged();
		}
		if (Flag_fir != 0)
		{
			progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...",
					true, false);
			loadingData();
			// The label is rebuilt from the shared LOG_YEAR and LOG_MONTH rather than from this
			// activity's own fields.
			tv_log_time.setText("" + LogStaticParam.LOG_YEAR + "年"
					+ LogStaticParam.LOG_MONTH + "月工作日志");
		}
		Flag_fir++;

		super.onResume();
	}

}
