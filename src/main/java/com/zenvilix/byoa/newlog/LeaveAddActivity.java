/*
 * Collects a leave request from a form and submits it to the log service. The approver comes from
 * a picker activity started for a result. The leave and return dates come from two date dialogs
 * that check them against today and against each other. When submit is tapped, getData reads and
 * validates the form, shows a progress dialog and starts submit; its worker thread calls
 * HttpComm.getData and posts message 1 to handler, which reports the outcome on the UI thread.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.person.LeaveLeaderPersonActivity;
import com.zenvilix.byoa.newlog.person.LeavePersonActivity;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.MyTime;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveAddActivity extends Activity implements View.OnClickListener{
	
	private ImageButton ib_back;
	private TextView tv_sub;
	private TextView tv_lk;
	private TextView tv_fh;
	private EditText et_sy;
	private EditText et_wd;
	private EditText et_lf;
	private EditText et_ft;
	private EditText et_zw;
	private EditText et_bz;
	private TextView tv_lp;
	
	/**
	 * str_lk, str_fh and str_lp start as placeholder prompts, and the code below compares against
	 * these exact texts to tell whether a value was chosen. The literals must therefore stay
	 * identical everywhere they appear.
	 */
	private String str_sy = "请输入请假事由";
	private String str_wd = "";
	private String str_lf = "";
	private String str_ft = "";
	private String str_zw = "";
	private String str_bz = "";
	private String str_lk = "请点击选择";
	private String str_fh = "请点击选择";
	private String str_lp = "请点击选择请假对象";
	
	/**
	 * Written by the worker thread in submit and read by handler once message 1 arrives.
	 */
	private JSONObject jsonResult;
	private Dialog progressDialog;
	
	/**
	 * Approver id returned by the picker and sent as approvePortID; it is null until a person is
	 * picked.
	 */
	private String id;
	private Context mContext;
	/**
	 * These are static, so their contents are shared by every instance of this activity.
	 */
	public static List<String> fi_list = new ArrayList<String>();
	public static Map<String, String> f_map = new HashMap<String, String>();
	
	private static final int DATE_START = 1;
	private static final int DATE_END = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaveadd);
		mContext = this;
		initView();
	}
	
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		et_sy = (EditText) findViewById(R.id.et_sy);
		et_wd = (EditText) findViewById(R.id.et_wd);
		et_lf = (EditText) findViewById(R.id.et_lf);
		et_ft = (EditText) findViewById(R.id.et_ft);
		et_zw = (EditText) findViewById(R.id.et_zw);
		et_bz = (EditText) findViewById(R.id.et_bz);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_fh = (TextView) findViewById(R.id.tv_fh);
		tv_lp = (TextView) findViewById(R.id.tv_lp);
		
		ib_back.setOnClickListener(this);
		tv_sub.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);
		tv_lp.setOnClickListener(this);
		
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage and its dialogs run there
	 * rather than in the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				progressDialog.dismiss();
				try {
					// 如果执行成功则提示并关闭页面
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						AlertDialog alert = new AlertDialog.Builder(LeaveAddActivity.this)
						.setTitle("提示").setMessage("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
					//如果执行返回错误信息
					} else if (jsonResult != null && jsonResult.getInt("errorCode") != 0) {
						String errorcode = jsonResult.getString("errorDesc");
						AlertDialog alert = new AlertDialog.Builder(LeaveAddActivity.this).setTitle("提示")
						.setMessage(errorcode).setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * Copies the form into the str_ fields, then checks approver, reason, leave date and return
	 * date in that order and reports the first one missing. Submission starts only when all four
	 * pass. The dates are read back from the TextViews, so those checks compare the shown text
	 * with the placeholder.
	 */
	private void getData() {
		str_sy = et_sy.getText().toString().trim();
		str_wd = et_wd.getText().toString().trim();
		str_lf = et_lf.getText().toString().trim();
		str_ft = et_ft.getText().toString().trim();
		str_zw = et_zw.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		str_lk = tv_lk.getText().toString().trim();
		str_fh = tv_fh.getText().toString().trim();
		// str_lp changes only in onActivityResult, so this blocks submission until a person has
		// been picked.
		if (str_lp.equals("请点击选择请假对象")) {
			DialogUtil.showDig(mContext, "请选择请假对象");
		} else if (str_sy.equals("")) {
			DialogUtil.showDig(mContext, "请输入请假事由");
		} else if (str_lk.equals("请点击选择")) {
			DialogUtil.showDig(mContext, "请选择离开时间");
		} else if (str_fh.equals("请点击选择")) {
			DialogUtil.showDig(mContext, "请输入返回时间");
		} else {
			showDialog();
			submit();
		}
	}
	
	
	public void submit() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// The optional fields wd, lf, ft, zw and bz are sent as typed and may be
					// empty.
					param.put("approvePortID", id);
					param.put("reason", str_sy);
					param.put("leaveDate", str_lk);
					param.put("returnDate", str_fh);
					param.put("address", str_wd);
					param.put("tempLeader", str_ft);
					param.put("tempLeaderPostion", str_zw);
					param.put("contact", str_lf);
					param.put("memo", str_bz);
					// Runs the network call off the UI thread; a null result is passed on to
					// handler unchanged.
					jsonResult = HttpComm.getData("mInsertLeaveApply", param);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_sub:
			getData();
			break;
		case R.id.tv_lp:
			// Users with ROLE_ZYFZR pick from LeaveLeaderPersonActivity, and everyone else picks
			// from LeavePersonActivity. Both use request code 1, which onActivityResult checks.
			if (StaticParam.ROLE_ZYFZR.equals(LogStaticParam.ROLE_NAME)) {
				Intent fi = new Intent(LeaveAddActivity.this, LeaveLeaderPersonActivity.class);
				startActivityForResult(fi, 1);
			} else {
				Intent fi = new Intent(LeaveAddActivity.this, LeavePersonActivity.class);
				startActivityForResult(fi, 1);
			}
			
			break;
		case R.id.tv_lk:
			showDialog(DATE_START);
			break;
		case R.id.tv_fh:
			showDialog(DATE_END);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 4 updates the choice. Any other result, such as backing
		// out of the picker, leaves the previous approver in place.
		if (requestCode == 1 && resultCode == 4) {
			id = data.getStringExtra("id");
			str_lp = data.getStringExtra("name");
			tv_lp.setText(str_lp);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DATE_START:
			d = new DatePickerDialog(LeaveAddActivity.this, onDateSetListener,
					MyTime.getCurrentYear(), MyTime.getCurrentMonth() - 1,
					MyTime.getCurrentDay());
			break;
		case DATE_END:
			d = new DatePickerDialog(LeaveAddActivity.this, onDateSetListener2,
					MyTime.getCurrentYear(), MyTime.getCurrentMonth() - 1,
					MyTime.getCurrentDay());
			break;
		default:

			break;
		}
		return d;
	}
	
/**
 * Validates a picked leave date. A getTimeCompareSize result of 1 is taken to mean the first date
 * is later. A pick before today is refused, and so is a pick later than an already chosen return
 * date, because compare(leave, return) returns 1. A refused pick shows a message and stores
 * nothing.
 */
DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Both branches run the same two checks, so the result is the same whether or not a
			// leave date was set before.
			if (str_lk.equals("请点击选择")) {
				//如果离开时间早于今天不进行操作
				if (MyTime.getTimeCompareSize(MyTime.getCurDate(), MyTime.getDate(year, monthOfYear, dayOfMonth)) == 1) {
					DialogUtil.showDig(mContext, "离开时间不能早于今天");
				//如果离开时间大于返回时间不进行操作
				} else if (!str_fh.equals("请点击选择") && MyTime.getTimeCompareSize(String.valueOf(MyTime.getDate(year, monthOfYear, dayOfMonth)), str_fh) == 1) {
					DialogUtil.showDig(mContext, "离开时间不能晚于返回时间");
				}  else {
					tv_lk.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
					str_lk = MyTime.getDate(year, monthOfYear, dayOfMonth);
				}
			} else {
				if (MyTime.getTimeCompareSize(MyTime.getCurDate(), MyTime.getDate(year, monthOfYear, dayOfMonth)) == 1) {
					DialogUtil.showDig(mContext, "离开时间不能早于今天");
				} else if (!str_fh.equals("请点击选择") && MyTime.getTimeCompareSize(String.valueOf(MyTime.getDate(year, monthOfYear, dayOfMonth)), str_fh) == 1) {
					DialogUtil.showDig(mContext, "离开时间不能晚于返回时");
				} else {
					tv_lk.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
					str_lk = MyTime.getDate(year, monthOfYear, dayOfMonth);
				}
			}
		}
	};
	
/**
 * Mirrors the leave-date listener for the return date: a pick before today, or before an already
 * chosen leave date, is refused; otherwise it is shown and stored in str_fh.
 */
DatePickerDialog.OnDateSetListener onDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (str_fh.equals("请点击选择")) {
				//如果返回时间早于今天不进行操作
				if (MyTime.getTimeCompareSize(MyTime.getCurDate(), MyTime.getDate(year, monthOfYear, dayOfMonth)) == 1) {
					DialogUtil.showDig(mContext, "返回时间不能早于今天");
				//如果返回时间小于离开时间不进行操作
				} else if (!str_lk.equals("请点击选择") && MyTime.getTimeCompareSize(str_lk, String.valueOf(MyTime.getDate(year, monthOfYear, dayOfMonth))) == 1) {
					DialogUtil.showDig(mContext, "返回时间不能早于离开时间");
				} else {
					tv_fh.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
					str_fh = MyTime.getDate(year, monthOfYear, dayOfMonth);
				}
			} else {
				// In this branch a date before today is refused whether or not a leave date is
				// set, and only then is the order against the leave date checked.
				if (str_lk.equals("请点击选择") && MyTime.getTimeCompareSize(MyTime.getCurDate(), MyTime.getDate(year, monthOfYear, dayOfMonth)) == 1) {
					DialogUtil.showDig(mContext, "返回时间不能早于今天");
				} else if (MyTime.getTimeCompareSize(MyTime.getCurDate(), MyTime.getDate(year, monthOfYear, dayOfMonth)) == 1) {
					DialogUtil.showDig(mContext, "返回时间不能早于今天");
				} else if (!str_lk.equals("请点击选择") && MyTime.getTimeCompareSize(str_lk, String.valueOf(MyTime.getDate(year, monthOfYear, dayOfMonth))) == 1) {
					DialogUtil.showDig(mContext, "返回时间不能早于离开时间");
				} else {
					tv_fh.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
					str_fh = MyTime.getDate(year, monthOfYear, dayOfMonth);
				}
			}
		}
	};
	
	
	 /**
	  * This is not the Activity.showDialog(int) used for the date pickers. Each call builds a new
	  * non-cancelable progress dialog and stores it in progressDialog, where handler dismisses it.
	  */
	 private void showDialog() {
		 progressDialog = new Dialog(this,R.style.progress_dialog);
		 progressDialog.setContentView(R.layout.dialog);
		 progressDialog.setCancelable(false);
		 progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		 msg.setText("   提交中    ");
		 progressDialog.show();
	}
}
