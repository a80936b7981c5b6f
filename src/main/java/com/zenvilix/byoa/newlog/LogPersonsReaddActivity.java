/*
 * Screen for filing a missed log entry for the user or for another person chosen in a spinner. A
 * radio group picks the log kind, which sets method (the server call name), stauts and the hint
 * text, and may swap the spinner between the normal and RMP name lists through setAdapter.
 * agentPortid holds the port id the entry is filed under and is reset on each kind change and
 * spinner pick. Submitting checks the content and date, opens the loading dialog, then a worker
 * thread calls HttpComm.getData and passes the reply to handler through the shared jsonResult
 * field.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.common.MyTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPersonsReaddActivity extends BaseActivity {

	private LinearLayout ll_bom, ll_time, ll_se;
	private List<String> list = new ArrayList<String>();
	private boolean textFlag = true;
	private ArrayAdapter<String> arr_normal_adapter, arr_rmp_adapter;
	private Spinner spinner;
	private String stauts, agentPortid;
	public static final String TAG = "xx";
	private String content;
	private EditText edit;
	private JSONObject jsonResult;
	private RadioGroup mRg;
	private String method = "mSupplyDaily";
	private Dialog progressDialog;
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView tv_lk, tv_tip1;
	private Button pd;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int DATE_START = 1;

	private String tx_tip1 = "请在日历中选择需要补填的今天日志所在日期";
	private String tx_tip2 = "请在日历中选择需要补填的周计划所在周的周一日期";
	private String tx_tip3 = "请在日历中选择需要补填的周总结所在周的周一日期";
	private String tx_tip4 = "请选择月计划内容所在月的任意一天";
	private boolean isRMP = false;

	/**
	 * Runs on the main thread after the worker posts what == 1. It always closes the loading
	 * dialog first. A null jsonResult then shows a failure alert, errorCode 0 shows success, and any
	 * other code shows errorDesc.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								LogPersonsReaddActivity.this);
						builder.setTitle("提示").setMessage("添加成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										LogStaticParam.LOG_FLAG = 1;
										finish();
									}
								}).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") != 0) {
						String errorcode = jsonResult.getString("errorDesc");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LogPersonsReaddActivity.this);
						builder.setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(LogPersonsReaddActivity.this)
								.setTitle("提示").setMessage("提交失败，请稍后重试")
								.setPositiveButton("确定", null).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_persons_readd);

		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_time.setVisibility(View.VISIBLE);
		ll_se = (LinearLayout) findViewById(R.id.ll_se);

		// With AGENT_RIGHT 0 the person picker is hidden and entries go under the user's own port
		// id; otherwise the first name of PERSONS_NAME_LIST is preselected, so that list must be
		// non-empty or get(0) throws.
		if (LogStaticParam.AGENT_RIGHT == 0) {
			ll_se.setVisibility(View.GONE);
			agentPortid = LogStaticParam.USER_PORT_ID;
		} else {

			agentPortid = LogStaticParam.PERSONS_MAP
					.get(LogStaticParam.PERSONS_NAME_LIST.get(0));
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ImageButton itn = (ImageButton) findViewById(R.id.back_btn);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("补充信息");

		edit = (EditText) findViewById(R.id.log_info);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_lk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		TextView ls = (TextView) findViewById(R.id.logadd_submit);
		itn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		ls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				edit = (EditText) findViewById(R.id.log_info);
				// Content is trimmed first, so text made only of spaces counts as empty and is
				// refused.
				content = edit.getText().toString().trim();
				if (content != null
						&& content.length() != 0) {
					// While tv_lk still holds this fixed prompt string no date has been picked, so
					// a toast is shown and nothing is sent; any other text, such as a date written
					// by onDateSetListener, goes on to submit.
					if (("请点击选择补报时间").equals(tv_lk.getText().toString().trim())) {
						Toast toast = Toast.makeText(
								getApplicationContext(), "请选择填报时间！",
								Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// showDialog must run before submit because handler calls
						// progressDialog.dismiss() on the reply and needs the dialog made here.
						showDialog();
						submit();
					}

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"内容不能为空！", Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

		spinner = (Spinner) findViewById(R.id.spinner);
		// Both adapters are built once and swapped by setAdapter; the spinner starts on the normal
		// list.
		arr_normal_adapter = new ArrayAdapter<String>(LogPersonsReaddActivity.this,
				android.R.layout.simple_spinner_item,
				LogStaticParam.PERSONS_NAME_LIST);
		arr_rmp_adapter = new ArrayAdapter<String>(LogPersonsReaddActivity.this,
				android.R.layout.simple_spinner_item, LogStaticParam.RMP_NAME_LIST);
		// 设置下拉列表的风格
		arr_normal_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		arr_rmp_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_normal_adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// position indexes whichever list is attached, so isRMP must match the current
				// adapter, which setAdapter keeps in step. For example, with the RMP list attached
				// and position 2, agentPortid becomes RMP_MAP's value for RMP_NAME_LIST.get(2).
				if (isRMP) {
					agentPortid = LogStaticParam.RMP_MAP
							.get(LogStaticParam.RMP_NAME_LIST.get(position));
				} else {
					if (LogStaticParam.AGENT_RIGHT == 0) {
						agentPortid = LogStaticParam.USER_PORT_ID;
					} else {
						agentPortid = LogStaticParam.PERSONS_MAP
								.get(LogStaticParam.PERSONS_NAME_LIST
										.get(position));
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
		tv_tip1.setText(tx_tip1);
		mRg = (RadioGroup) findViewById(R.id.orderBy);

		// These defaults match orderBy1, so submitting without touching the radio group files a
		// daily entry through mSupplyDaily.
		stauts = "5";
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every branch calls setAdapter, which reattaches an adapter and resets
				// agentPortid to the first entry or the user's own id, so a person picked earlier
				// is dropped when the kind changes.
				if (checkedId == R.id.orderBy1) {
					stauts = "5";
					method = "mSupplyDaily";
					tv_tip1.setText(tx_tip1);
					setAdapter(false);
				}
				if (checkedId == R.id.orderBy3) {

					stauts = "3";
					method = "mSupplyWeekly";
					tv_tip1.setText(tx_tip2);
					setAdapter(false);
				}
				if (checkedId == R.id.orderBy4) {

					stauts = "6";
					method = "mSupplyWeeklyDep";
					tv_tip1.setText(tx_tip3);
					// Only the orderBy4 kind can switch to the RMP list, and only when RMP_RIGHT
					// is nonzero.
					if (LogStaticParam.RMP_RIGHT == 0) {
						setAdapter(false);
					} else {
						setAdapter(true);
					}

				}
				if (checkedId == R.id.orderBy5) {
					stauts = "4";
					method = "mSupplyMonthly";
					tv_tip1.setText(tx_tip4);
					setAdapter(false);
				}
			}
		});

	}

	// 提交
	public void submit() {
		// The request runs off the main thread. Only what == 1 is posted, and handler tells
		// success, server error and no reply apart from jsonResult.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();

					param.put("agentPortid", agentPortid);
					param.put("content", content);
					// add_day is the picked date text exactly as tv_lk shows it.
					param.put("add_day", tv_lk.getText().toString().trim());

					jsonResult = HttpComm.getData(method, param);
					System.out.println("mSupplyDaily接口请求参数：" + param.toString());
					Message localMessage = new Message();
					localMessage.what = 1;
					handler.sendMessage(localMessage);

				} catch (Exception localException) {
					localException.printStackTrace();
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DATE_DIALOG_ID yields null; the date picker opens on today's date.
		Dialog result = null;

		switch (id) {

		case DATE_DIALOG_ID:

			// DatePickerDialog counts months from 0, hence the minus 1.
			result = new DatePickerDialog(this, onDateSetListener,
					MyTime.getCurrentYear(), MyTime.getCurrentMonth() - 1,
					MyTime.getCurrentDay());
			break;

		default:
			break;
		}
		return result;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		// year 年份 monthOfYear 月份 dayOfMonth 具体某一天
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The text written here is both what the prompt check compares and what submit sends
			// as add_day; monthOfYear is passed on unchanged, still zero-based.
			tv_lk.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};

	public static final int TO_SELECT_PHOTO = 3;
	public static final int CAMERA_RESULT = 8888;

	/**
	 * true attaches the RMP list, shows the picker and preselects its first entry; false attaches
	 * the normal list and follows the same AGENT_RIGHT rule as onCreate. Whichever list is chosen
	 * must be non-empty for get(0).
	 */
	private void setAdapter(boolean isTrue) {
		if (isTrue) {
			spinner.setAdapter(arr_rmp_adapter);
			agentPortid = LogStaticParam.RMP_MAP.get(LogStaticParam.RMP_NAME_LIST
					.get(0));
			ll_se.setVisibility(View.VISIBLE);
			isRMP = true;
		} else {
			spinner.setAdapter(arr_normal_adapter);
			isRMP = false;
			if (LogStaticParam.AGENT_RIGHT == 0) {
				ll_se.setVisibility(View.GONE);
				agentPortid = LogStaticParam.USER_PORT_ID;
			} else {
				ll_se.setVisibility(View.VISIBLE);
				agentPortid = LogStaticParam.PERSONS_MAP
						.get(LogStaticParam.PERSONS_NAME_LIST.get(0));
			}
		}
	}

	/**
	 * Formats today's date as yyyy-MM-dd, moved one day ahead only when stauts equals "51".
	 */
	private String getTime() {

		Date now = new Date();
		java.util.Calendar calendar = new java.util.GregorianCalendar();
		calendar.setTime(now);

		if (stauts.equals("51")) {
			// 将时间调整为明天
			calendar.add(calendar.DATE, 1);
		}
		now = calendar.getTime();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String time = dateFormat.format(now);
		return time;

	}

	// 显示loading图标
	private void showDialog() {
		// A new non-cancelable dialog replaces progressDialog on each call, so only handler or the
		// worker's catch block closes it.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   提交中    ");
		progressDialog.show();
	}
}
