/*
 * Shows a list of leave requests fetched from the server and opens a detail screen for the tapped
 * one. loadData shows a blocking progress dialog and fetches on a background thread. That thread
 * stores the reply in jsonResult and posts message 1 to handler, or message 2 on an exception. The
 * handler runs on the main thread, dismisses the dialog and, on a zero errorCode, rebuilds mList,
 * the list the adapter reads, from the result array. A tap reads mList by position and passes that
 * row's fields on as string extras, and onResume reloads on every return to the screen except the
 * first.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LeaveCheckAdapter;
import com.zenvilix.byoa.entity.LeaveCheckDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveUncheckListActivity extends Activity {

	private ListView listView;
	/**
	 * Starts true so the onResume that directly follows onCreate does not start a second load;
	 * that first resume clears it.
	 */
	private boolean isFirstIn = true;
	int page;
	private LeaveCheckAdapter mAdapter;
	private List<LeaveCheckDao> mList = new ArrayList<LeaveCheckDao>();
	/**
	 * Shared between the loader thread, which assigns it before posting the message, and the
	 * handler, which reads it.
	 */
	private JSONObject jsonResult;
	/**
	 * Created by each loadData call and dismissed by the handler, whatever the message code.
	 */
	private ProgressDialog progressDialog = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog also closes for message 2, which has no
			// case and changes nothing else.
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				try {
					// A null reply or a non-zero errorCode leaves mList and the list view as they
					// were.
					if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 0)) {
						// Cleared before refilling so a reload replaces rows instead of appending,
						// e.g. 3 old rows and a 2-element reply leave 2 rows.
						mList.clear();
						JSONArray result = jsonResult.getJSONArray("result");
						System.out.println(result.toString());
						if(result.length()==0){
							tv_null.setVisibility(View.VISIBLE);
						}else{
							tv_null.setVisibility(View.GONE);
						}
						for (int i = 0; i < result.length(); i++) {
							// getString throws JSONException when a key is absent; the catch then
							// ends the loop, and the rows already added stay in mList.
							LeaveCheckDao ld = new LeaveCheckDao();
							ld.setApproveid(result.getJSONObject(i)
									.getString("approveid"));
							ld.setDepName(result.getJSONObject(i).getString(
									"depName"));
							ld.setUserName(result.getJSONObject(i).getString(
									"userName"));
							ld.setUserPosition(result.getJSONObject(i)
									.getString("userPosition"));
							ld.setReason(result.getJSONObject(i).getString(
									"reason"));
							ld.setLeaveDate(result.getJSONObject(i).getString(
									"leaveDate"));
							ld.setReturnDate(result.getJSONObject(i).getString(
									"returnDate"));
							ld.setTempLeader(result.getJSONObject(i).getString(
									"tempLeader"));
							ld.setContact(result.getJSONObject(i).getString(
									"contact"));
							ld.setMemo(result.getJSONObject(i)
									.getString("memo"));
							ld.setApproveStrMulti(result.getJSONObject(i)
									.getString(
											"approveStrMulti"));
							mList.add(ld);
							mAdapter.notifyDataSetChanged();
						}
						// also when the reply is empty, so the rows of the last load go
						mAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("loguser", e + "");
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leavelist);
		listView = (ListView) findViewById(R.id.content_view);
		// Must run before loadData so mAdapter and tv_null exist by the time the handler uses
		// them.
		initListView();
		loadData();
	}
	private TextView tv_null;
	private void initListView() {
		tv_null=(TextView) findViewById(R.id.tv_null);
		mAdapter = new LeaveCheckAdapter(LeaveUncheckListActivity.this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(LeaveUncheckListActivity.this,
						LeaveInfoActivity.class);

				// position indexes mList directly, which matches the rows because the adapter was
				// built over this same list object.
				intent.putExtra("approveid", mList.get(position).getApproveid());
				intent.putExtra("depName", mList.get(position).getDepName());
				intent.putExtra("userName", mList.get(position).getUserName());
				intent.putExtra("userPosition", mList.get(position)
						.getUserPosition());
				intent.putExtra("reason", mList.get(position).getReason());
				intent.putExtra("leaveDate", mList.get(position).getLeaveDate());
				intent.putExtra("returnDate", mList.get(position)
						.getReturnDate());
				intent.putExtra("tempLeader", mList.get(position)
						.getTempLeader());
				intent.putExtra("contact", mList.get(position).getContact());
				intent.putExtra("memo", mList.get(position).getMemo());
				intent.putExtra("approveStrMulti", mList.get(position).getApproveStrMulti());
				intent.putExtra("approveStrSelf", "");
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
	}

	public void loadData() {
		// The last two arguments make it indeterminate and non-cancelable, so the screen waits
		// until the handler dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等...",
				"信息加载中...", true, false);
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// Sends an empty JSON object as parameters; any exception from the call goes
					// to the catch, which posts code 2.
					jsonResult = HttpComm.getData("mGetLeaveUnapprove", param);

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

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			// Every resume after the first, such as coming back from the detail screen, fetches
			// the list fresh.
			loadData();
		}
	}

}
