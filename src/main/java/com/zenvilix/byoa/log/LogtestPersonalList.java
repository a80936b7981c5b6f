/*
 * Browses personal work-plan logs by month, and tapping a row opens LogView. StaticParam.LogTime
 * holds the viewed date and StaticParam.LogDate holds today, both as yyyyMMdd integers. The back
 * and forward arrows, and the date picker through updateDisplay, rewrite LogTime and the header
 * text. After each change, the forward arrow hides once LogDate is at or before LogTime. The date
 * button posts to saleHandler, which calls showDialog, then onCreateDialog and onPrepareDialog,
 * and the chosen date comes back through mDateSetListener.
 */
package com.zenvilix.byoa.log;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LogtestPersonalList extends ListActivity {
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private TextView tv_log_back;
	private TextView tv_log_go;
	private TextView tv_log_time;
	private Button btn_log_st;
	private ImageButton log_back;
	private ImageButton log_go;
	/**
	 * Today as yyyyMMdd, copied into StaticParam.LogDate by getDate.
	 */
	private int datetime;
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH, with 1 added wherever it is displayed or stored.
	 */
	private  int mMonth;
	private  int mDay;
	// 列表标题
	private String[] mListTitle = { "时间：2014—11-04", "时间：2014—11-03",
			"时间：2014—11-02",
			"时间：2014—11-01"
			};
	/**
	 * Index-aligned with mListTitle, and the loop below reads one entry for each title.
	 */
	private String[] mListStr = {
			"    召集相关部门，对新加坡花园业主、宝利莱小区业主张三、安宜镇市民李四和原建工系统赵六上访问题，进行集中会办，研究化解办法。",
			"    对照年度收入目标，继续加大收入组织工作，督促各镇收入任务的顺利完成,抓好渔民上岸和农村危房改造工作",
			"    推进城市环境综合整治和村庄环境长效管护，抓好渔民上岸和农村危房改造工作,继续加大收入组织工作。",
			"    学习宣传贯彻党的十八届四中全会精神是当前和今后一个时期一项重大政治任务，全省各级党组织要高度重视、精心组织、周密安排，推动四中全会精神的学习贯彻不断走向深入。"
			 };
	ListView mListView = null;
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.log_test_personlist);
		mListView = getListView();
		int lengh = mListTitle.length;
		for (int i = 0; i < lengh; i++) {
			// One row per title, under the keys "title" and "text".
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", mListTitle[i]);
			item.put("text", mListStr[i]);
			mData.add(item);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Opens LogView for any row, and neither the position nor an id is passed along.
				Intent intent = new Intent();
				intent.setClass(LogtestPersonalList.this, LogView.class);
				startActivity(intent);
			}

		});

		super.onCreate(savedInstanceState);

		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);
		btn_log_st = (Button) findViewById(R.id.log_selectdate);

		btn_log_st.setOnClickListener(new DateButtonOnClickListener());
		
		log_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int temp_year ;
				int temp_mon ;
				// Assumes LogTime has eight digits: characters 0-3 are the year and 4-5 the month.
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4,6);
				if ((String.valueOf(StaticParam.LogTime).substring(4,5).equals("0")))
					m.replace("0", "");
				// Integer.valueOf parses "04" as 4, so a leading zero does not matter. From
				// 20140104 the month becomes 0 and wraps below to 12 of 2013.
				temp_mon = Integer.valueOf(m).intValue() - 1;// 取整后月份再减1
				temp_year = Integer.valueOf(y) ;
				if (temp_mon <= 0)// 月如果已经是最前的，就减year
				{
					temp_mon = 12;
					temp_year--;
				}
				StringBuilder date = new StringBuilder().append(
						new StringBuilder().append(y).append("-").toString())
						.append(new StringBuilder().append(m).append("-")
								.toString());
				// Displays, for example, "2013年12月工作计划", with the month zero-padded.
				tv_log_time.setText(new StringBuilder()
						.append(new StringBuilder().append(
								String.valueOf(temp_year)).append("年")
								.toString())
						.append(temp_mon < 10 ? "0" + (temp_mon) : Integer
								.valueOf(temp_mon)).append("月工作计划"));
				StringBuilder s = new StringBuilder();
				s.append(temp_year).append(
						temp_mon < 10 ? "0" + temp_mon : Integer
								.valueOf(temp_mon));
				// Stepping back pins the day to 01, so 20141104 becomes 20141001.
				s.append("01");
				String b = s.toString().replace("-", "");
				StaticParam.LogTime = Integer.valueOf(b.toString());
				// Comparing fixed-width yyyyMMdd integers follows date order. With today at
				// 20141104 and LogTime at 20141001, the arrow stays visible.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(TextView.GONE);// 如果大于等于今天，则今天的下一个按钮不显示
					log_go.setVisibility(ImageButton.GONE);
				} else {
					tv_log_go.setVisibility(TextView.VISIBLE);
					log_go.setVisibility(ImageButton.VISIBLE);
				}
			}
		});
		
		log_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int temp_year ;
				int temp_mon ;
				String y = String.valueOf(StaticParam.LogTime).substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime).substring(4,6);
				if ((String.valueOf(StaticParam.LogTime).substring(4,5).equals("0")))
					m.replace("0", "");
				// From 20141204 the month becomes 13 and wraps below to 1 of 2015.
				temp_mon = Integer.valueOf(m).intValue() + 1;// 取整后月份再加1
				temp_year = Integer.valueOf(y) ;
				if (temp_mon >= 13)// 月如果已经是最后的，就加year
				{
					temp_mon = 1;
					temp_year++;
				}
				StringBuilder date = new StringBuilder().append(
						new StringBuilder().append(y).append("-").toString())
						.append(new StringBuilder().append(m).append("-")
								.toString());
				tv_log_time.setText(new StringBuilder()
						.append(new StringBuilder().append(
								String.valueOf(temp_year)).append("年")
								.toString())
						.append(temp_mon < 10 ? "0" + (temp_mon) : Integer
								.valueOf(temp_mon)).append("月工作计划"));
				StringBuilder s = new StringBuilder();
				s.append(temp_year).append(
						temp_mon < 10 ? "0" + temp_mon : Integer
								.valueOf(temp_mon));
				// Stepping forward pins the day to the month's last day, e.g. 20141104 becomes
				// 20141231. That day then decides whether the forward arrow shows against today.
				Calendar cal = Calendar.getInstance();
				// Setting day 1 first keeps today's day from overflowing into the next month
				// before the maximum is read. February 2015 gives 28.
				cal.set(temp_year, temp_mon - 1, 1);
				s.append(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				String b = s.toString().replace("-", "");
				StaticParam.LogTime = Integer.valueOf(b.toString());
				// Reaching the current month stores its last day, which is at or after today, so
				// the arrow hides. 20141130 against 20141104 hides it.
				if (StaticParam.LogDate <= StaticParam.LogTime) {
					tv_log_go.setVisibility(TextView.GONE);// 如果大于等于今天，则今天的下一个按钮不显示
					log_go.setVisibility(ImageButton.GONE);
				} else {
					tv_log_go.setVisibility(TextView.VISIBLE);
					log_go.setVisibility(ImageButton.VISIBLE);
				}
				
			}
		});
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		setDateTime();

	}

	/**
	 * Resets the picker fields to today before refreshing the header.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}

	private void updateDisplay() {
		// Unlike the arrows, this header does not pad the month, so March shows as "3月".
		tv_log_time.setText(new StringBuilder()
				.append(new StringBuilder().append(String.valueOf(mYear))
						.append("年").toString())
				.append(new StringBuilder().append(String.valueOf(mMonth + 1))
						.append("月").toString()).append("工作计划"));
		StringBuilder s = new StringBuilder();
		s.append(mYear).append(
				(mMonth + 1) < 10 ? "0" + (mMonth + 1) : Integer
						.valueOf(mMonth + 1));
		s.append(mDay < 10 ? "0" + (mDay) : Integer.valueOf(mDay));
		// Stores the picked or current day itself, not a month boundary. 2014-09-15 becomes
		// 20140915.
		StaticParam.LogTime = Integer.valueOf(s.toString());
		// Refreshes LogDate before the comparison. On first open LogTime equals today, so the
		// forward arrow starts hidden.
		getDate();
		if (StaticParam.LogDate <= StaticParam.LogTime) {
			tv_log_go.setVisibility(TextView.GONE);// 如果大于等于今天，则今天的下一个按钮不显示
			log_go.setVisibility(ImageButton.GONE);
		} else {
			tv_log_go.setVisibility(TextView.VISIBLE);
			log_go.setVisibility(ImageButton.VISIBLE);
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Takes the picked date, with the month zero-based as the picker gives it, and redraws
			// through updateDisplay.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time an id is shown. Returns null for any id other
		// than DATE_DIALOG_ID.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showing, so the reused picker starts at the currently viewed date rather
		// than the one it was created with.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Stores today as yyyyMMdd: today 20141104 is stored as 20141104.
	 */
	public void getDate() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		datetime = Integer.valueOf(formatter.format(date).replace("-", ""));
		StaticParam.LogDate = datetime;
	}
	class DateButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// what defaults to 0, equal to SHOW_DATAPICK, so the picker opens whichever view was
			// clicked.
			Message msg = new Message();
			if (btn_log_st.equals((Button) v)) {
				msg.what = SHOW_DATAPICK;

			}

			saleHandler.sendMessage(msg);
		}

	}

	/**
	 * Created on the main thread, so showDialog runs there.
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
