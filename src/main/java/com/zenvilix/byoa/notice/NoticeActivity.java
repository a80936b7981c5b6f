/*
 * LoadDataTask makes the mGetNotice SOAP call on a background thread and parses the reply with
 * GetNoticeXml into NoticeEntity objects. On the main thread it then replaces allList and calls
 * showTab. showTab refills noticeEntityList in place, because the adapter holds that same list
 * object and would go stale if the field were reassigned. A failed load shows a dialog and leaves
 * the previous rows as they were.
 */
package com.zenvilix.byoa.notice;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetNoticeXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 通知公告 home. Tabs "0" (未读) and "1" (已读) share one list, lv_notice, of the notices from
 * mGetNotice whose flag equals the tab tag. A tapped notice opens NoticeView, which sends the
 * receipt for StaticParam.PUSH_NOTICE_ID; the list is loaded again on every resume.
 */
public class NoticeActivity extends TabActivity {
	/** Lets NoticeView's home button finish this screen. */
	public static NoticeActivity instance = null;

	TabHost tabHost;
	ListView listView;
	NoticeAdapter adapter;
	/** Every notice of the last load. */
	List<NoticeEntity> allList = new ArrayList<NoticeEntity>();
	/** The rows of the current tab; the adapter holds this list. */
	List<NoticeEntity> noticeEntityList = new ArrayList<NoticeEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Each onCreate overwrites this static field, so it points at the most recently created
		// screen.
		instance = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.notice_tabhost);

		((TextView) findViewById(R.id.top_title)).setText("通知公告");
		((ImageButton) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((ImageButton) findViewById(R.id.top_nav_ib_refresh)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoadDataTask().execute();
			}
		});

		listView = (ListView) findViewById(R.id.lv_notice);
		// The adapter receives the very list that showTab clears and refills, so
		// notifyDataSetChanged alone is enough to redraw it.
		adapter = new NoticeAdapter(this, noticeEntityList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes noticeEntityList, the same list the adapter draws, so the
				// tapped row and the entity always match.
				NoticeEntity ne = noticeEntityList.get(position);
				// NoticeView sends the receipt for this id
				StaticParam.PUSH_NOTICE_ID = ne.getNoticeID();
				Intent intent = new Intent(NoticeActivity.this, NoticeView.class);
				intent.putExtra("title", ne.getTitle());
				intent.putExtra("time", ne.getTime());
				intent.putExtra("content", ne.getContent());
				intent.putExtra("type", ne.getType());
				intent.putExtra("flag", ne.getFlag());
				startActivity(intent);
			}
		});

		tabHost = getTabHost();
		setIndicator(R.drawable.bar_notice_unread, 0, "未读公告");
		setIndicator(R.drawable.bar_notice_readed, 1, "已读公告");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				showTab();
			}
		});
		// allList is still empty at this point, so the first rows come from the load that onResume
		// starts after onCreate.
		tabHost.setCurrentTabByTag("0");
	}

	/**
	 * id becomes the tab tag through String.valueOf, so 0 gives "0", the same string as an unread
	 * flag. Both tabs use lv_notice as their content, so they share one ListView.
	 */
	private void setIndicator(int icon, int id, String spec) {
		View localView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.bar_tab_widget, null);
		((ImageView) localView.findViewById(R.id.bar_iv)).setImageResource(icon);
		((TextView) localView.findViewById(R.id.bar_tv)).setText(spec);
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(id)).setIndicator(localView).setContent(R.id.lv_notice));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume lets a notice whose receipt NoticeView sent come back under its
		// new flag.
		new LoadDataTask().execute();
	}

	/** Shows the notices of the current tab: flag "0" under 未读, "1" under 已读. */
	private void showTab() {
		noticeEntityList.clear();
		for (NoticeEntity ne : allList) {
			// Each flag must be non-null, or equals throws. A flag other than "0" or "1" matches
			// neither tag and is shown in no tab.
			if (ne.getFlag().equals(tabHost.getCurrentTabTag())) {
				noticeEntityList.add(ne);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** All notices (sRow -1: no paging, empty key); null on any failure. */
	private String getNoticeList() {
		SoapObject request = new SoapObject(SoapParam.targetNS, "mGetNotice");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("sRow", -1);
		request.addProperty("eRow", -1);
		request.addProperty("key", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		try {
			new HttpTransportSE(SoapParam.url).call(SoapParam.targetNS + "mGetNotice", envelope);
			// The SOAP response is cast to String, so a reply of any other type throws into the
			// catch and makes this return null.
			return (String) envelope.getResponse();
		} catch (Exception e) {
			Log.e(toString(), e.toString());
		}
		return null;
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, List<NoticeEntity>> {
		@Override
		protected List<NoticeEntity> doInBackground(Void... params) {
			try {
				// An exception from the call's result or from parsing turns into a null result,
				// which onPostExecute reports with the failure dialog.
				return GetNoticeXml.PullParseXML(getNoticeList());
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<NoticeEntity> result) {
			// On failure, allList and the shown rows keep the previous load.
			if (result != null) {
				allList = result;
				showTab();
			} else {
				new AlertDialog.Builder(NoticeActivity.this).setMessage("数据加载失败，请确保网络、服务正常！").show();
			}
		}
	}
}
