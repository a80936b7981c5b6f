/*
 * Shows one log entry passed in through Intent extras and, when it is the user's own entry, lets
 * it be edited and saved. The flag extra picks the mode. "user" shows an edit action with the
 * user's name and department from LogStaticParam; "select" shows the selected person's name and
 * department, plus a contact action when MOBILE_FLAG is 1. In edit mode the action button's label
 * doubles as state, flipping between the read view (tv_content) and the edit box (lv_content).
 * Leaving edit mode with non-blank text calls updateLog, whose thread posts message 1 to handler
 * whether the call succeeds or throws. handler then shows success and finishes, or shows an error.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.util.SqlDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogMView extends BaseActivity {

	private TextView lv_time;
	private TextView lv_name;
	private TextView lv_dep;
	private TextView lv_addtime;
	private TextView tv_content;
	private EditText lv_content;
	private TextView tv_c;
	private Button ib_date;
	private String time;
	private ProgressDialog progressDialog = null;
	private String content;
	private String flag;
	private String dep;
	private String name;
	private JSONObject jsonResult;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int RESULT_STATUS = 0;
	/**
	 * Server key of the entry, parsed from the string extra "dailyid"; a non-numeric value throws
	 * NumberFormatException in onCreate.
	 */
	private int dailyid;
	private boolean textFlag = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is handled; updateLog posts 1 both on success and on exception.
			if (msg.what == 1) {
				try {
					if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 0)) {

						new AlertDialog.Builder(LogMView.this).setTitle("提示")
								.setMessage("修改成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										LogMView.this.finish();
									}
								}).show();
					} else {
						// A null jsonResult means the request threw, and it gets a fixed message
						// instead of errorDesc.
						String errorcode = jsonResult == null ? "修改失败，请确保网络、服务正常！"
								: jsonResult.getString("errorDesc");
						new AlertDialog.Builder(LogMView.this).setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.log_mw_view);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		dailyid = Integer.parseInt(bundle.getString("dailyid"));
		time = bundle.getString("time");
		content = bundle.getString("content");
		flag = bundle.getString("flag");

		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("详情");

		tv_c = (TextView) findViewById(R.id.logview_change);
		// Any flag other than "user" or "select" leaves tv_c as the layout has it and leaves name
		// and dep null.
		if (flag.equals("user")) {
			tv_c.setVisibility(View.VISIBLE);
			name = LogStaticParam.userName;
			dep = LogStaticParam.deptName;
			tv_c.setText("修改");
		} else if (flag.equals("select")) {
			if (LogStaticParam.MOBILE_FLAG == 1) {
				tv_c.setVisibility(View.VISIBLE);
				tv_c.setText("联系他");
			} else {
				tv_c.setVisibility(View.GONE);
			}
			name = LogStaticParam.SELECT_NAME;
			dep = LogStaticParam.SELECT_DEP;
		}

		tv_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The tap uses tv_content and lv_content, which onCreate assigns further down;
				// they are set because clicks arrive only after onCreate returns.
				if (flag.equals("user")) {
					// The label holds the mode: the edit label means read mode, and any other text
					// means edit mode.
					if (tv_c.getText().equals("修改")) {
						tv_content.setVisibility(View.GONE);
						lv_content.setVisibility(View.VISIBLE);
						tv_c.setText("完成");
						lv_content.setEnabled(true);
						lv_content.setFocusable(true); // 表示此组件可以获得输入的焦点。
						lv_content.setFocusableInTouchMode(true);
						lv_content.requestFocus(); // 实际请求焦点。
						// Puts the cursor at the end of the text so typing appends.
						Editable ed = lv_content.getText();
						Selection.setSelection(ed,
								lv_content.getText().toString().length());
					} else {
						tv_content.setVisibility(View.VISIBLE);
						lv_content.setVisibility(View.GONE);
						tv_c.setText("修改");
						// The view goes back to read mode before validation, so blank input only
						// shows a toast, sends nothing, and tv_content keeps showing the original
						// content.
						lv_content.setEnabled(false);
						if ((lv_content.getText().toString().trim() == null)
								|| (lv_content.getText().toString().trim()
										.length() == 0)) {
							Toast.makeText(LogMView.this.getApplicationContext(),
									"内容不能为空！", Toast.LENGTH_SHORT).show();
						} else {
							updateLog();
						}
					}
				} else {
					// For "select" entries the button, visible only when MOBILE_FLAG is 1, hands
					// the selected person's port id and department to SqlDataUtil.goPerson.
					SqlDataUtil.goPerson(LogMView.this,
							LogStaticParam.SELECT_USER_PORT_ID,
							LogStaticParam.SELECT_DEP);
				}
			}
		});

		tv_content = (TextView) findViewById(R.id.tv_content);
		lv_content = (EditText) findViewById(R.id.lv_content);
		// The edit box starts with three leading spaces before the content; updateLog trims them
		// off before sending.
		lv_content.setText("   " + content);
		tv_content.setText(content);
		lv_time = (TextView) findViewById(R.id.lv_time);
		lv_name = (TextView) findViewById(R.id.lv_name);
		lv_dep = (TextView) findViewById(R.id.lv_dep);
		lv_addtime = (TextView) findViewById(R.id.lv_addtime);
		// The heading date comes from the static LOG_P_TIME, not from the intent; the time extra
		// is shown as the add time.
		lv_time.setText(LogStaticParam.LOG_P_TIME);
		lv_name.setText("姓名：" + name);
		lv_dep.setText("部门：" + dep);
		lv_addtime.setText("添加时间：" + time);
		ImageButton ib_back = (ImageButton) findViewById(R.id.back_btn);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogMView.this.finish();
			}
		});
	}

	public void updateLog() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// Reads the edited text at send time on the background thread, trimmed of
					// leading and trailing spaces.
					String u_content = lv_content.getText().toString().trim();

					param.put("content1", u_content);
					param.put("content2", "");
					// Hard-coded for this update: contentType 4 and an empty content2, with keyid
					// set to the entry's dailyid.
					param.put("contentType", 4);
					param.put("keyid", dailyid);

					
					jsonResult = HttpComm.getData("mUpdateDWM", param);

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
					// Clearing jsonResult makes handler show the fixed failure text instead of
					// reading a reply from an earlier call.
					jsonResult = null;
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

	}

}
