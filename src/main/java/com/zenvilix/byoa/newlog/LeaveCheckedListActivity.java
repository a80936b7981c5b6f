/*
 * Lists leave applications fetched from the server method named in method; a subclass sets that
 * field in its constructor, before onCreate reads it. loadData fetches on a background thread and
 * hands the reply to show on the UI thread. show rebuilds mList in place, because the adapter
 * holds that same list object. The list loads in onCreate and again on every later onResume, so
 * returning from LeaveInfoActivity after an approval shows fresh data.
 */
package com.zenvilix.byoa.newlog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import org.json.JSONObject;

/**
 * The applications this approver has approved (mGetLeaveApproved), as LeaveUncheckListActivity
 * lists those waiting. A row opens LeaveInfoActivity; one still waiting for this approver (no own
 * opinion yet) opens as type "0", to approve.
 */
public class LeaveCheckedListActivity extends Activity {
	/** The server method that gives this list. */
	protected String method = "mGetLeaveApproved";
	/**
	 * Stops the first onResume, which follows onCreate directly, from repeating the load that
	 * onCreate already started.
	 */
	private boolean isFirstIn = true;
	private LeaveCheckAdapter mAdapter;
	/**
	 * The adapter holds this exact list, so it must be cleared and refilled, never replaced by a
	 * new one.
	 */
	private List<LeaveCheckDao> mList = new ArrayList<LeaveCheckDao>();
	private TextView tv_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leavelist);
		tv_null = (TextView) findViewById(R.id.tv_null);
		ListView listView = (ListView) findViewById(R.id.content_view);
		mAdapter = new LeaveCheckAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LeaveCheckDao ld = mList.get(position);
				Intent intent = new Intent(LeaveCheckedListActivity.this, LeaveInfoActivity.class);
				intent.putExtra("approveid", ld.getApproveid());
				intent.putExtra("depName", ld.getDepName());
				intent.putExtra("userName", ld.getUserName());
				intent.putExtra("userPosition", ld.getUserPosition());
				intent.putExtra("reason", ld.getReason());
				intent.putExtra("leaveDate", ld.getLeaveDate());
				intent.putExtra("returnDate", ld.getReturnDate());
				intent.putExtra("tempLeader", ld.getTempLeader());
				intent.putExtra("contact", ld.getContact());
				intent.putExtra("memo", ld.getMemo());
				intent.putExtra("approveStrMulti", ld.getApproveStrMulti());
				intent.putExtra("approveStrSelf", ld.getApproveStrSelf());
				// optString gives "" for a missing key, so a row without approveStrSelf also opens
				// as type "0". LeaveInfoActivity shows its approve buttons only for "0".
				intent.putExtra("type", "".equals(ld.getApproveStrSelf()) ? "0" : "1");
				startActivity(intent);
			}
		});
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			loadData();
		}
	}

	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				// The method takes no parameters, so an empty JSON object is sent.
				final JSONObject jsonResult = HttpComm.getData(method, new JSONObject());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(jsonResult);
					}
				});
			}
		}.start();
	}

	private void show(JSONObject jsonResult) {
		// A null reply, or one with no "result" array, shows the failure text and leaves the old
		// rows on screen.
		JSONArray result = jsonResult == null ? null : jsonResult.optJSONArray("result");
		if (result == null) {
			tv_null.setText("信息加载失败，请确保网络、服务正常！");
			tv_null.setVisibility(View.VISIBLE);
			return;
		}
		mList.clear();
		for (int i = 0; i < result.length(); i++) {
			JSONObject o = result.optJSONObject(i);
			LeaveCheckDao ld = new LeaveCheckDao();
			ld.setApproveid(o.optString("approveid"));
			ld.setDepName(o.optString("depName"));
			ld.setUserName(o.optString("userName"));
			ld.setUserPosition(o.optString("userPosition"));
			ld.setReason(o.optString("reason"));
			ld.setLeaveDate(o.optString("leaveDate"));
			ld.setReturnDate(o.optString("returnDate"));
			ld.setTempLeader(o.optString("tempLeader"));
			ld.setContact(o.optString("contact"));
			ld.setMemo(o.optString("memo"));
			ld.setApproveStrMulti(o.optString("approveStrMulti"));
			ld.setApproveStrSelf(o.optString("approveStrSelf"));
			mList.add(ld);
		}
		mAdapter.notifyDataSetChanged();
		// The text is set on every success, so it replaces an earlier failure message. It is shown
		// only when no rows came back.
		tv_null.setText("暂无申请");
		tv_null.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
