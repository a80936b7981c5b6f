/*
 * Screen for writing a new work log entry: the user picks a log kind with a radio group, types
 * text and submits. The radio choice sets stauts, the contentType code sent to the server, and
 * swaps the two tip texts to match that kind. Submitting non-blank text shows a non-cancelable
 * loading dialog and calls submit. Its background thread posts 1 to handler when a reply arrives,
 * and 2 when the reply is null or the call throws. handler dismisses the dialog and shows success,
 * the server's errorDesc or a network failure message; confirming success sets
 * LogStaticParam.LOG_FLAG to 1 and closes the screen.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAddActivity extends BaseActivity {

	public static final int CAMERA_RESULT = 8888;
	public static final String TAG = "xx";
	public static final int TO_SELECT_PHOTO = 3;
	private EditText edit;
	private String content;
	private JSONObject jsonResult;
	private RadioGroup mRg;
	/**
	 * contentType code for the chosen kind: orderBy1 to orderBy3 give "1", "2" and "3", orderBy4
	 * gives "6" and orderBy5 gives "4".
	 */
	private String stauts;
	private Dialog progressDialog;
	private List<String> list = new ArrayList<String>();

	private TextView tv_tip1;
	private TextView tv_tip2;
	/**
	 * Fill-in rules shown in tv_tip1, one per radio button in order; xg_tip1 to xg_tip5 are the
	 * matching edit-window rules shown in tv_tip2.
	 */
	private String tx_tip1 = "必填，请于当天填报个人上午工作日志。";
	private String tx_tip2 = "必填，请于当天填报个人下午工作日志。";
	private String tx_tip3 = "必填，请于每周五、六、日24点前填报个人周工作计划。";
	private String tx_tip4 = "必填，填报单位上周工作总结。";
	private String tx_tip5 = "必填，请于每月25日至最后一天24点前填报个人下月工作计划。";

	private String xg_tip1 = "填报后，当天23点前均可修改。";
	private String xg_tip2 = "填报后，当天23点前均可修改。";
	private String xg_tip3 = "填报后，下周一8点前可修改。";
	private String xg_tip4 = "填报后，周日24点前均可修改。";
	private String xg_tip5 = "填报后，每月1日8点前可修改。";

	private Button pd;
	private LinearLayout ll_time;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	private int mYear;
	private int mMonth;
	private int mDay;
	private boolean textFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlog_add);
		
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		// The date row is hidden here; the date sent comes from getTime.
		ll_time.setVisibility(View.GONE);

		
		InputMethodManager imm = (InputMethodManager) this
										.getSystemService(INPUT_METHOD_SERVICE);

		ImageButton ib_back = (ImageButton) findViewById(R.id.back_btn);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("添加日志");
		tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		// The starting tips match orderBy1, which is the kind stauts starts as.
		tv_tip1.setText(tx_tip1);
		tv_tip2.setText(xg_tip1);

		edit = (EditText) findViewById(R.id.log_info);
		TextView tv_s = (TextView) findViewById(R.id.logadd_submit);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogAddActivity.this.finish();
			}
		});

		tv_s.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = edit.getText().toString().trim();
				// content comes from trim(), so whitespace-only input counts as empty: it only
				// raises an alert and sends no request.
				if ((content == null) || (content.length() == 0)) {
					new AlertDialog.Builder(LogAddActivity.this)
							.setTitle("提示").setMessage("内容不能为空！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
				} else {
					// The dialog is created before the thread starts, so handler, which dismisses
					// it, finds progressDialog set.
					showDialog();
					submit();
				}
			}
		});

		mRg = (RadioGroup) findViewById(R.id.orderBy);
		// Set here without a check event, so a submit before any radio change sends "1".
		stauts = "1";
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Separate ifs on one checkedId; at most one matches per event, and an unknown id
				// changes nothing.
				if (checkedId == R.id.orderBy1) {
					stauts = "1";
					tv_tip1.setText(tx_tip1);
					tv_tip2.setText(xg_tip1);
				}

				if (checkedId == R.id.orderBy2) {
					stauts = "2";
					tv_tip1.setText(tx_tip2);
					tv_tip2.setText(xg_tip2);
				}

				if (checkedId == R.id.orderBy3) {
					stauts = "3";
					tv_tip1.setText(tx_tip3);
					tv_tip2.setText(xg_tip3);
				}

				if (checkedId == R.id.orderBy4) {
					stauts = "6";
					tv_tip1.setText(tx_tip4);
					tv_tip2.setText(xg_tip4);
				}

				if (checkedId == R.id.orderBy5) {
					stauts = "4";
					tv_tip1.setText(tx_tip5);
					tv_tip2.setText(xg_tip5);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message code before branching.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 0)) {

						new AlertDialog.Builder(LogAddActivity.this)
								.setTitle("提示").setMessage("添加成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										 // Static flag set only when success is confirmed, just
										 // before this screen finishes.
										 LogStaticParam.LOG_FLAG=1;
										 LogAddActivity.this.finish();
									}
								}).show();
					} else if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") != 0)) {
						String errorcode = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(LogAddActivity.this)
								.setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				new AlertDialog.Builder(LogAddActivity.this)
						.setTitle("提示").setMessage("提交失败，请检查网络后重试")
						.setPositiveButton("确定", null).show();
			}
		}
	};

	public void submit() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// Parameters are the static USER_PORT_ID, the trimmed text captured on click,
					// the date from getTime and the current stauts.
					param.put("agentPortid", LogStaticParam.USER_PORT_ID);
					param.put("content", content);
					param.put("add_day", getTime());
					param.put("contentType", stauts);
					jsonResult = HttpComm.getData("mInsertDWM", param);
					System.out.println("添加接口请求参数："+param.toString());

					Message message = new Message();
					// A null reply maps to 2, so the network-failure alert covers it as well as
					// thrown exceptions.
					message.what = jsonResult == null ? 2 : 1;
					handler.sendMessage(message);

				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	private String getTime() {
		Date date = new Date();
		Calendar ca = new GregorianCalendar();
		ca.setTime(date);
		// stauts为51时添加日志时间是第二天
		if (stauts.equals("51")) {
			// Adding to DAY_OF_MONTH rolls over month and year, e.g. the last day of a month
			// becomes the 1st of the next.
			ca.add(Calendar.DAY_OF_MONTH, 1);
		}
		date = ca.getTime();
		// SimpleDateFormat uses the device's default time zone, so the result is the local
		// calendar day, with zero-padded month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(date);
		return time;
	}

	private void showDialog() {
		// 实例化 dialog，并设置样式
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);// 是否可撤销
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);// 设置背景为透明
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   提交中    ");
		progressDialog.show();// 显示dialog
	}

}
