/*
 * Fills labels from the Intent extras and shows the approve bar only for type "0". Pressing
 * approve first opens a non-cancelable progress dialog. approve then sends approveid and the
 * trimmed opinion on a worker thread, keeps the reply in jsonResult and signals handler. handler
 * closes the dialog, then either shows a toast and finishes (errorCode 0) or shows errorDesc in an
 * alert.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;

import org.json.JSONObject;

/**
 * One leave application for its approver, with the fields PersonalLeaveInfo shows. Type "0" is
 * one that waits for this approver: an opinion and the approve button send it as mApproveLeave.
 */
public class LeaveInfoActivity extends Activity {
	private String approveid;
	private EditText et_info;
	private JSONObject jsonResult;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leave_info);
		Bundle bundle = getIntent().getExtras();
		// Kept in a field because the worker thread in approve sends it as the application's key.
		approveid = bundle.getString("approveid");
		((TextView) findViewById(R.id.tv_re)).setText("请假事由：" + bundle.getString("reason"));
		((TextView) findViewById(R.id.tv_na)).setText("请假人：" + bundle.getString("userName"));
		((TextView) findViewById(R.id.tv_po)).setText("部 门：" + bundle.getString("depName") + "(" + bundle.getString("userPosition") + ")");
		((TextView) findViewById(R.id.tv_time)).setText("请假时间：" + bundle.getString("leaveDate") + "至" + bundle.getString("returnDate"));
		((TextView) findViewById(R.id.tv_co)).setText("联系方式：" + bundle.getString("contact"));
		((TextView) findViewById(R.id.tv_tl)).setText("临时主持工作的负责同志：" + bundle.getString("tempLeader"));
		((TextView) findViewById(R.id.tv_me)).setText(bundle.getString("memo"));
		((TextView) findViewById(R.id.tv_as)).setText(bundle.getString("approveStrMulti").replace("：：", ""));
		// A missing type is not "0", so the buttons stay hidden and the screen is read-only.
		findViewById(R.id.ll_btn).setVisibility("0".equals(bundle.getString("type")) ? View.VISIBLE : View.GONE);
		et_info = (EditText) findViewById(R.id.et_info);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ag).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog must come first: handler dismisses progressDialog, which has to exist
				// before the worker's message arrives.
				showDialog();
				approve(et_info.getText().toString().trim());
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			// A reply without errorCode falls back to -1 and counts as a failure.
			if (jsonResult != null && jsonResult.optInt("errorCode", -1) == 0) {
				Toast.makeText(LeaveInfoActivity.this, "审批成功", Toast.LENGTH_LONG).show();
				finish();
			} else {
				new AlertDialog.Builder(LeaveInfoActivity.this).setTitle("提示")
						.setMessage(jsonResult == null ? "审批失败，请确保网络、服务正常！" : jsonResult.optString("errorDesc"))
						.setPositiveButton("确定", null).show();
			}
		}
	};

	private void approve(final String content) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("approveid", approveid);
					param.put("approveContent", content);
					// If put or the request throws, jsonResult becomes null and handler shows the
					// network message.
					jsonResult = HttpComm.getData("mApproveLeave", param);
				} catch (Exception e) {
					jsonResult = null;
				}
				// The handler was built on the main thread, so this message from the worker runs
				// handleMessage there; the 1 is not read.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void showDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		// The user cannot close the dialog; only handler does, after the reply.
		progressDialog.setCancelable(false);
		((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("   提交中    ");
		progressDialog.show();
	}
}
