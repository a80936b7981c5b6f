/*
 * Shows one leave application, passed in as intent extras, and lets the user cancel it. Tapping
 * the cancel text first opens a non-cancelable progress dialog, then starts a worker thread that
 * sends the application id to "mCancelLeave" through HttpComm.getData. The worker stores the reply
 * in jsonResult and posts message 1, or posts message 2 if anything threw. The main-thread handler
 * dismisses the dialog and reports the outcome. The handler relies on showDialog having run first,
 * because it dismisses progressDialog unconditionally.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLeaveInfo extends Activity {
	
	/**
	 * Each value is copied from the extra of the same name; "id" holds the application id that
	 * cancleApply sends as "applyid".
	 */
	private String depName,userPosition,tempLeader,reason,userName,leaveDate,returnDate,contact,memo,approveStrMulti,id;
	
	private TextView tv_re,tv_na,tv_time,tv_co,tv_tl,tv_po,tv_as,tv_me,tv_yj,tv_cancle;
	private ImageButton back_btn;
	/**
	 * Written by the cancel worker thread and read by the handler after message 1 arrives.
	 */
	private JSONObject jsonResult;
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_leave_info);
		
		Bundle bundle = getIntent().getExtras();
		depName = bundle.getString("depName");
		userPosition = bundle.getString("userPosition");
		tempLeader = bundle.getString("tempLeader");
		reason = bundle.getString("reason");
		userName = bundle.getString("userName");
		leaveDate = bundle.getString("leaveDate");
		returnDate = bundle.getString("returnDate");
		contact = bundle.getString("contact");
		memo = bundle.getString("memo");
		// Removes every full-width double-colon pair from the approval text before it is
		// displayed.
		approveStrMulti = bundle.getString("approveStrMulti").replace("：：", "");
		id = bundle.getString("id");
		
		initView();
	}

	private void initView() {
		tv_re = (TextView) findViewById(R.id.tv_re);
		tv_na = (TextView) findViewById(R.id.tv_na);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_co = (TextView) findViewById(R.id.tv_co);
		tv_tl = (TextView) findViewById(R.id.tv_tl);
		tv_po = (TextView) findViewById(R.id.tv_po);
		tv_me = (TextView) findViewById(R.id.tv_me);
		tv_as = (TextView) findViewById(R.id.tv_as);
		tv_yj = (TextView) findViewById(R.id.tv_yj);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		
		tv_re.setText("请假事由："+reason);
		tv_na.setText("请假人："+userName);
		tv_po.setText("部 门："+depName + "("+userPosition+")");
		tv_time.setText("请假时间："+ leaveDate+"至" +returnDate);
		tv_co.setText("联系方式："+contact);
		tv_tl.setText("临时主持工作的负责同志："+tempLeader);
		// Memo and approval text are shown bare, without the label prefixes used by the other
		// fields.
		tv_me.setText(memo);
		tv_as.setText(approveStrMulti);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			} 
		});
		
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: showDialog assigns progressDialog before the worker starts, so
				// the handler's dismiss has a dialog to act on.
				showDialog();
				cancleApply();
			}
		});
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread, here the
	 * UI thread, so its toasts and dialogs run on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			switch (message.what) {
			case 1:
				try {
					// errorCode 0 means the cancel succeeded and the screen closes; 1501 means the
					// current date is already past the leave's end date; any other code, a null
					// reply or a missing field falls through to the retry toast.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Toast.makeText(PersonalLeaveInfo.this, "取消成功", Toast.LENGTH_LONG).show();
						finish();
					} else if(jsonResult != null && jsonResult.getInt("errorCode") == 1501){
						new AlertDialog.Builder(PersonalLeaveInfo.this)
						.setMessage("当前日期已经大于请假外出的结束日期，不允许取消!").show();
					}else {
						Toast.makeText(PersonalLeaveInfo.this, "取消失败，请重试", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(PersonalLeaveInfo.this, "取消失败，请重试", Toast.LENGTH_LONG).show();
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				}catch (Exception e) {
					Toast.makeText(PersonalLeaveInfo.this, "取消失败，请重试", Toast.LENGTH_LONG).show();
					 
				}
				break;
			// The worker threw before or during the request, so no reply was read.
			case 2:
				Log.e(getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				Toast.makeText(PersonalLeaveInfo.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				break;
			default:
				Log.e(getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	
	//取消申请
				public void cancleApply() {
					// The network call runs off the UI thread; results return only through handler
					// messages.
					new Thread() {
						@Override
						public void run() {
							try {
								JSONObject param = new JSONObject();		
								param.put("applyid", id);								
								jsonResult = HttpComm.getData("mCancelLeave", param);

							    Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						}
					}.start();
				}
				
				// 自定义dialog
				private void showDialog() {
					// The layout's loading text view is reused to show a "submitting" message.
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
