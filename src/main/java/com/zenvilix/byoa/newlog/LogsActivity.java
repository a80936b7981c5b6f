/*
 * Keeps the shown day in day. loadingData writes that day's label and LOG_YEAR/LOG_MONTH, then
 * fetches the day's department logs on a worker thread and posts the reply to handler with a
 * sequence number. handler drops every reply except the latest one. Each key of the result is a
 * section and becomes a heading row, followed by its people's rows. Tapping a person stores the
 * choice in LogStaticParam and opens LogPersonalMainActivity.
 */
package com.zenvilix.byoa.newlog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogKsAdapter;
import com.zenvilix.byoa.entity.LogDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室工作日志: one day's daily logs of the user's own department, under a heading per section
 * (科室), from mGetDailyRights with in_depart_person "1" (keys "px_ksbm"). The arrows step a day;
 * a row opens that person's logs. Like the leaders' overview it sets the month that the log
 * tabs open on (LOG_YEAR, LOG_MONTH).
 */
public class LogsActivity extends BaseActivity {
	private final Calendar day = Calendar.getInstance();
	private final List<LogDao> logList = new ArrayList<LogDao>();
	private LogKsAdapter adapter;
	private TextView tv_time;
	/**
	 * Changed only on the main thread, in loadingData; handler compares each reply against it
	 * there.
	 */
	private int requestSeq;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply from an older request is ignored. After quick arrow taps, a slow reply for
			// an earlier day therefore cannot overwrite the day now shown.
			if (msg.arg1 != requestSeq) {
				return;
			}
			JSONObject jsonResult = (JSONObject) msg.obj;
			// The list is cleared even when the request failed, so a failed day shows no rows.
			logList.clear();
			if (jsonResult != null && jsonResult.optInt("errorCode", -1) == 0) {
				JSONObject result = jsonResult.optJSONObject("result");
				List<String> keys = new ArrayList<String>();
				for (Iterator<String> it = result.keys(); it.hasNext();) {
					keys.add(it.next());
				}
				Collections.sort(keys, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						// Sections are ordered by the number before the underscore, compared as
						// integers. For example "2_x" comes before "10_y", although a plain string
						// sort would put "10_y" first.
						return Integer.parseInt(a.split("_")[0]) - Integer.parseInt(b.split("_")[0]);
					}
				});
				for (String key : keys) {
					LogDao heading = new LogDao();
					// The heading keeps the part after the underscore, prefixed with "-", and px
					// "-1" marks it as a heading for the click handler and the adapter.
					heading.setDepid("-" + key.split("_")[1]);
					heading.setPx("-1");
					logList.add(heading);
					JSONArray rows = result.optJSONArray(key);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.optJSONObject(i);
						LogDao ld = new LogDao();
						ld.setDepid(row.optString("depid"));
						ld.setDailyid(row.optString("dailyid"));
						ld.setDisplay_name(row.optString("display_name"));
						ld.setAmContent(row.optString("amContent"));
						ld.setPmContent(row.optString("pmContent"));
						// The server's view_portid becomes the row's user_portid, which a click
						// hands on as SELECT_USER_PORT_ID.
						ld.setUser_portid(row.optString("view_portid"));
						ld.setPx(row.optString("px"));
						logList.add(ld);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_s);
		tv_time = (TextView) findViewById(R.id.log_listall_time);
		ListView listView = (ListView) findViewById(R.id.log_listview);
		adapter = new LogKsAdapter(this, logList, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogDao ld = logList.get(position);
				// Heading rows carry px "-1", so taps on them do nothing.
				if (!"-1".equals(ld.getPx())) {
					LogStaticParam.SELECT_USER_PORT_ID = ld.getUser_portid();
					LogStaticParam.SELECT_NAME = ld.getDisplay_name();
					// All rows here belong to the user's own department, so the user's deptName
					// serves as the selected department.
					LogStaticParam.SELECT_DEP = LogStaticParam.deptName;
					startActivity(new Intent(LogsActivity.this, LogPersonalMainActivity.class));
				}
			}
		});
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar carries over month and year bounds: a step back from 1 March gives the
				// last day of February.
				day.add(Calendar.DAY_OF_MONTH, -1);
				loadingData();
			}
		});
		findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				day.add(Calendar.DAY_OF_MONTH, 1);
				loadingData();
			}
		});
		loadingData();
	}

	private void loadingData() {
		// Calendar.MONTH counts from 0, so 1 is added for both the label and LOG_MONTH.
		tv_time.setText((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日");
		LogStaticParam.LOG_YEAR = day.get(Calendar.YEAR);
		LogStaticParam.LOG_MONTH = day.get(Calendar.MONTH) + 1;
		// Locale.US keeps the date in ASCII digits, e.g. "2024-03-01", whatever the device
		// language.
		final String dailyDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
		final int seq = ++requestSeq;
		new Thread() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					JSONObject param = new JSONObject();
					param.put("daily_day", dailyDay);
					param.put("in_depart_person", "1");
					param.put("query_key", "");
					param.put("query_type", "2");
					data = HttpComm.getData("mGetDailyRights", param);
				} catch (Exception e) {
					data = null;
				}
				// The sequence number travels as arg1, and the reply (null on failure) as obj.
				handler.obtainMessage(1, seq, 0, data).sendToTarget();
			}
		}.start();
	}
}
