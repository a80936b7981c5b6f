/*
 * Shows a weekly plan from the Intent extras. Name and department come from LogStaticParam: the
 * user's own when flag is "user", otherwise the selected person's. tv_c switches between a
 * read-only TextView and an EditText holding the same text. On 完成 with non-empty text, the trimmed
 * text is copied back and updateLog sends it to mUpdateDWM on a worker thread. Because contentType
 * is the only difference, a subclass such as LogWsView sets just that field. handler then confirms
 * and finishes when 确定 is pressed, or shows the error.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.zenvilix.byoa.R;

/**
 * 周计划详情: a weekly plan with its week, owner and add time. The owner (flag "user") edits it
 * with 修改/完成 and saves it through mUpdateDWM, as LogMView does for a monthly plan.
 * Extras: dailyid (the weekly id), time ("yyyy年第N周"), content, date (add time), flag.
 */
public class LogWView extends BaseActivity {
	/** mUpdateDWM's contentType, as LogAddActivity numbers them: 3 周计划. */
	protected int contentType = 3;
	/**
	 * Sent to mUpdateDWM as keyid to name the plan being changed.
	 */
	private String dailyid;
	private TextView tv_c;
	private TextView tv_content;
	private EditText lv_content;
	/**
	 * Written by the worker thread and read by handler only after the worker's message, so no
	 * reply is read before it is stored.
	 */
	private JSONObject jsonResult;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (jsonResult != null && jsonResult.optInt("errorCode", -1) == 0) {
				new AlertDialog.Builder(LogWView.this).setTitle("提示").setMessage("修改成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else {
				new AlertDialog.Builder(LogWView.this).setTitle("提示")
						.setMessage(jsonResult == null ? "修改失败，请确保网络、服务正常！" : jsonResult.optString("errorDesc"))
						.setPositiveButton("确定", null).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_mw_view);
		Bundle bundle = getIntent().getExtras();
		dailyid = bundle.getString("dailyid");
		String content = bundle.getString("content");
		// Only the owner gets the edit button; everyone else sees the plan read-only.
		final boolean own = "user".equals(bundle.getString("flag"));

		((TextView) findViewById(R.id.top_title)).setText("详情");
		((TextView) findViewById(R.id.lv_time)).setText(bundle.getString("time"));
		((TextView) findViewById(R.id.lv_name)).setText("姓名：" + (own ? LogStaticParam.userName : LogStaticParam.SELECT_NAME));
		((TextView) findViewById(R.id.lv_dep)).setText("部门：" + (own ? LogStaticParam.deptName : LogStaticParam.SELECT_DEP));
		((TextView) findViewById(R.id.lv_addtime)).setText("添加时间：" + bundle.getString("date"));
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(content);
		lv_content = (EditText) findViewById(R.id.lv_content);
		lv_content.setText(content);
		tv_c = (TextView) findViewById(R.id.logview_change);
		tv_c.setText("修改");
		tv_c.setVisibility(own ? View.VISIBLE : View.GONE);
		tv_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as the mode: "修改" means viewing, and anything else means
				// editing.
				if (tv_c.getText().equals("修改")) {
					tv_c.setText("完成");
					tv_content.setVisibility(View.GONE);
					lv_content.setVisibility(View.VISIBLE);
					lv_content.setEnabled(true);
					lv_content.requestFocus();
				} else if (lv_content.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					tv_c.setText("修改");
					// The shown text changes before the server answers, so after a failed save it
					// still shows the edited, unsaved text.
					tv_content.setText(lv_content.getText().toString().trim());
					tv_content.setVisibility(View.VISIBLE);
					lv_content.setVisibility(View.GONE);
					updateLog(lv_content.getText().toString().trim());
				}
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateLog(final String content) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("content1", content);
					// A plan has a single text part, so the second content is sent empty.
					param.put("content2", "");
					param.put("contentType", contentType);
					param.put("keyid", dailyid);
					jsonResult = HttpComm.getData("mUpdateDWM", param);
				} catch (Exception e) {
					jsonResult = null;
				}
				// handler reads only jsonResult, not the message code.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
}
