/*
 * Lists the leave applications returned by "mGetLeaveApply" and opens a detail screen for the
 * tapped one. loadData shows a blocking progress dialog and fetches on a worker thread, storing
 * the reply in jsonResult. It then posts message 1, or message 2 on an exception. The handler
 * clears mList and rebuilds it from the "result" array as LeaveCheckDao rows. It also switches
 * between the list and an empty-state text. Each click reads the row at the tapped position from
 * the same mList and passes its fields as extras to PersonalLeaveInfo. onResume reloads on every
 * return after the first, so a cancellation made in the detail screen shows up in the list.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.zenvilix.byoa.adapter.LeaveAdapter;
import com.zenvilix.byoa.entity.LeaveCheckDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLeaveListActivity extends Activity {
	int page;
	/**
	 * Lets the first onResume skip reloading, since onCreate has already called loadData.
	 */
	private boolean isFirstIn = true;
	private LeaveAdapter mAdapter;
	/**
	 * Shared by the adapter and the click listener; list positions index directly into it.
	 */
	private List<LeaveCheckDao> mList = new ArrayList<LeaveCheckDao>();
	private ProgressDialog progressDialog = null;
	private ListView listView;
 
	private TextView tv_null;
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leavelist);
		listView = (ListView) this.findViewById(R.id.content_view);
		initListView();
		
		loadData();
		
	}

	private void initListView() {
		tv_null = (TextView) findViewById(R.id.tv_null);

		mAdapter = new LeaveAdapter(this, mList);
		listView.setAdapter(mAdapter);
		// Each extra key matches a key that PersonalLeaveInfo reads from its bundle.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PersonalLeaveListActivity.this, PersonalLeaveInfo.class);
				intent.putExtra("flowName", mList.get(position).getFlowName()); 
				intent.putExtra("depName", mList.get(position).getDepName());
				intent.putExtra("userName", mList.get(position).getUserName());
				intent.putExtra("userPosition", mList.get(position).getUserPosition());
				intent.putExtra("reason", mList.get(position).getReason());
				intent.putExtra("leaveDate", mList.get(position).getLeaveDate());
				intent.putExtra("returnDate", mList.get(position).getReturnDate());
				intent.putExtra("tempLeader", mList.get(position).getTempLeader());
				intent.putExtra("contact", mList.get(position).getContact());
				intent.putExtra("memo", mList.get(position).getMemo());
				intent.putExtra("approveStrMulti", mList.get(position).getApproveStrMulti());
				// The applyid travels as "id"; the detail screen sends it back to the server as
				// "applyid" to cancel.
				intent.putExtra("id", mList.get(position).getApplyid());
				startActivity(intent);
			}
		});
	}

	public void loadData() {
		// The dialog is indeterminate and cannot be cancelled, so it stays up until the handler
		// dismisses it.
		progressDialog = ProgressDialog.show(this, "请稍等...", "信息加载中...", true,
				false);
				
				new Thread() {
					@Override
					public void run() {
						try {
							// The request carries an empty parameter object.
							JSONObject param = new JSONObject();
							jsonResult = HttpComm.getData("mGetLeaveApply", param);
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

	
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			switch (message.what) {
			case 1:
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						listView = (ListView) findViewById(R.id.content_view);
						// Clearing first makes a reload replace the rows instead of appending
						// duplicates.
						mList.clear();
						JSONArray result = jsonResult.getJSONArray("result");
						System.out.println(result.toString());
						// An empty array, for example length 0, shows tv_null and hides the list;
						// any rows hide tv_null.
						if(result.length()==0){
							tv_null.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							tv_null.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						// getString throws JSONException if a row lacks a key; the loop then
						// stops, rows added so far stay in mList, and the catch below only logs.
						for (int i = 0; i < result.length(); i++) {

							LeaveCheckDao leaveCheck = new LeaveCheckDao();
							leaveCheck.setApplyid(result.getJSONObject(i).getString("applyid"));
							leaveCheck.setDepName(result.getJSONObject(i).getString("depName"));
							leaveCheck.setUserName(result.getJSONObject(i).getString("userName"));
							leaveCheck.setUserPosition(result.getJSONObject(i).getString("userPosition"));
							leaveCheck.setReason(result.getJSONObject(i).getString("reason"));
							leaveCheck.setContact(result.getJSONObject(i).getString("contact"));
							leaveCheck.setLeaveDate(result.getJSONObject(i).getString("leaveDate"));
							leaveCheck.setReturnDate(result.getJSONObject(i).getString("returnDate"));
							leaveCheck.setTempLeader(result.getJSONObject(i).getString("tempLeader"));
							leaveCheck.setMemo(result.getJSONObject(i).getString("memo"));
							leaveCheck.setApproveStrMulti(result.getJSONObject(i).getString("approveStrMulti"));
							
							mList.add(leaveCheck);
							// These three calls run once per row, so the adapter is refreshed
							// after every addition, not just once at the end.
							mAdapter.setList(mList);
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}

					} else {
						new AlertDialog.Builder(PersonalLeaveListActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				}catch (Exception e) {
					Log.e("loguser", String.valueOf(e));
				}
				break;
			// A failed request closes the progress dialog and tells the user the load failed.
			case 2:
				new AlertDialog.Builder(PersonalLeaveListActivity.this)
						.setMessage("信息详情加载失败，请确保网络、服务正常！")
						.show();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// First resume follows onCreate's load; later resumes, such as returning from the detail
		// screen, fetch the list again.
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			loadData();
		}
	}
}
