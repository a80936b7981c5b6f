/*
 * Shows notices matching a search key, fetched from a SOAP web service and shown in a list.
 * onCreate wires the search button and the list's item clicks, then starts one load straight away
 * with the field's initial key. Each LoadDataTask shows a progress dialog, calls getNoticeList off
 * the UI thread, parses the reply with GetNoticeXml.PullParseXML, and on the UI thread either
 * installs a new NoticeAdapter or shows a failure dialog. The parsed list is shared by the task's
 * result handling and the item-click listener. onDestroy passes the task and dialog to
 * DialogUtil.release.
 */
package com.zenvilix.byoa.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetNoticeXml;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NoticeListSearch_0 extends Activity {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; onDestroy also hands it to
	 * DialogUtil.release.
	 */
	private ProgressDialog progressDialog = null;
	private LoadDataTask loadDataTask;
	NoticeAdapter nlsa;
	/**
	 * Replaced as a whole by each successful load; the item-click listener indexes it by list
	 * position, so it must match the adapter currently set.
	 */
	List<NoticeEntity> noticeEntityList;
	private ListView personnelList;
	private EditText searchEdit;
	private TextView resultText;
	
	/**
	 * Sent as the "key" property of every request; the search button overwrites it with the
	 * trimmed input before starting a load.
	 */
	String searchKey = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.p_search);
		
		personnelList = (ListView)this.findViewById(R.id.searchpersonnel_list);
		searchEdit = (EditText)this.findViewById(R.id.searchpersonnel_searchedit);
		// The search button loads the notices that match the typed key.
		this.findViewById(R.id.listview_search_ib).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read here on the UI thread before the task starts, so the background request
				// uses this value.
				searchKey = searchEdit.getText().toString().trim();
				loadDataTask = new LoadDataTask();
				loadDataTask.execute();
			}
		});
		personnelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Copies six fields of the tapped entity into extras; NoticeView reads title,
				// time, content, type and flag from them.
				Intent intent = new Intent();
				intent.setClass(NoticeListSearch_0.this, NoticeView.class);
				intent.putExtra("title", noticeEntityList.get(position).getTitle());
				intent.putExtra("time", noticeEntityList.get(position).getTime());
				intent.putExtra("content", noticeEntityList.get(position).getContent());
				intent.putExtra("type", noticeEntityList.get(position).getType());
				intent.putExtra("flag", noticeEntityList.get(position).getFlag());
				intent.putExtra("noticeID", noticeEntityList.get(position).getNoticeID());
				
				startActivity(intent);
			}
		});
		
		// The first load runs with whatever searchKey holds at creation.
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish() the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the response as a string, or null when the call throws or the response is null; the
	 * background task passes that null to the parser.
	 */
	private String getNoticeList(){
		SoapObject request = new SoapObject(SoapParam.targetNS, "mGetNotice");
		request.addProperty("meid",StaticParam.MEID);
		request.addProperty("imsi",StaticParam.IMSI);
		request.addProperty("cert",StaticParam.CERT_DATA);
		request.addProperty("sRow",-1);
		request.addProperty("eRow",-1);
		request.addProperty("key",searchKey);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);		
		try {
			// The SOAP action is the namespace with the method name appended.
			transport.call(SoapParam.targetNS + "mGetNotice", envelope); 
			// Any exception here is caught below and the method returns
			// null.
			Object result = envelope.getResponse();
			if(result != null)
				return (result.toString());
		} catch (SocketTimeoutException e) {
			Log.e(toString(), e.toString()); 
		} catch (Exception e) {
			Log.e(toString(), e.toString()); 
		}
		return (null);
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, List<NoticeEntity>> {

		@Override 
		protected List<NoticeEntity> doInBackground(Void... params) {
			List<NoticeEntity> result = null;
			try {
				// Any exception from the request or the parser leaves result null, which
				// onPostExecute reports as a load failure.
				result = GetNoticeXml.PullParseXML(getNoticeList());
			} catch (Exception e) {
				Log.e(toString(), e.toString()); 
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<NoticeEntity> result) {
			// A null result means no list is installed and the previous adapter stays in place.
			if (result != null) {
				noticeEntityList = result;
				
				nlsa = new NoticeAdapter(NoticeListSearch_0.this, noticeEntityList);
				personnelList.setAdapter(nlsa);			
			} else{
				new AlertDialog.Builder(NoticeListSearch_0.this).setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":" +"onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			// Dismissed in both branches, so the dialog is closed whether the load succeeded or
			// failed.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancelable, so the user
			// cannot dismiss it while the load runs.
			progressDialog = ProgressDialog.show(NoticeListSearch_0.this, "请稍等...", "公告搜索结果加载中...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is an Integer, so it unboxes to the int overload of makeText, which treats
			// it as a string resource id.
			Toast.makeText(NoticeListSearch_0.this, values[0], Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Message 1 refreshes the adapter and shows both the list and the result text. Message 2 hides
	 * the list and shows only the text.
	 */
	private Handler mHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { 
			case 1:					
				nlsa.notifyDataSetChanged();
				
				personnelList.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.VISIBLE);
				break;
			case 2:
				personnelList.setVisibility(View.GONE);
				resultText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} 
	};
	
}
