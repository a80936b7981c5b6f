/*
 * Shows the user's favourite documents in a list. On creation it starts a background task that
 * calls the mGetDocFavorite SOAP method with the device MEID, IMSI and certificate, parses the
 * returned XML into DocEntity objects and copies them into docEntityList, which the DocAdapter
 * draws from. Tapping a row opens DocView with that document's id, database type and attachment
 * flag. A progress dialog stays up from the task's start until its result is handled, and
 * onDestroy cancels the task and dismisses the dialog.
 */
package com.zenvilix.byoa.favorite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.document.DocAdapter;
import com.zenvilix.byoa.document.DocEntity;
import com.zenvilix.byoa.document.DocView;
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 公文收藏夹
 */

public class FavoriteActivity extends BaseGustureActivity {

	/**
	 * Holds the most recently created instance so other code can reach it statically; nothing here
	 * clears it.
	 */
	public static FavoriteActivity instance = null;
	private Context _context;
	private DocAdapter mListViewAdapter;
	LinearLayout mLoadLayout;
	ListView listView;
	/**
	 * The adapter holds this same list object, so its contents are updated in place rather than
	 * the list being replaced.
	 */
	List<DocEntity> docEntityList = new ArrayList<DocEntity>();
	private ProgressDialog progressDialog = null;
	private LoadDataTask loadDataTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		instance = this;
		_context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_favourite_list);
		listView = (ListView) findViewById(R.id.lv_notice);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		initListView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FavoriteActivity.this, DocView.class);
				// The document id is written to a static field as well as passed as an extra
				// before DocView starts.
				StaticParam.PUSH_DOC_ID = docEntityList.get(position)
						.getDocuID();
				intent.putExtra("docuID", docEntityList.get(position)
						.getDocuID());
				intent.putExtra("dbType", docEntityList.get(position)
						.getDbType());
				intent.putExtra("hasAttach", docEntityList.get(position)
						.isHasAttach());
				startActivity(intent);
			}
		});
		
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Cancelling with true allows the background thread to be interrupted mid-call. The dialog
		// is dismissed so it does not outlive the window.
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initListView() {
		mListViewAdapter = new DocAdapter(_context, docEntityList, listView, "1");
		listView.setAdapter(mListViewAdapter);
	}

	/**
	 * Adds a full-screen white layer with centred black text through addContentView, on top of the
	 * existing list rather than in place of it; each call stacks another layer.
	 */
	private void initListviewTips(String tips) {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.setBackgroundColor(Color.WHITE);

		TextView mTv = new TextView(this);
		mTv.setText(tips);
		mTv.setTextColor(Color.BLACK);
		mTv.setTextSize(16);
		mTv.setGravity(Gravity.CENTER);
		mLoadLayout.addView(mTv, mLayoutParams);
		addContentView(mLoadLayout, mLayoutParams);
	}

	// 获取收藏夹列表
	private String getDocFavorite() throws Exception {
		// Builds the request from the device identifiers and certificate in StaticParam and sends
		// it synchronously. A null response gives null, while transport errors and SOAP faults
		// propagate to the caller as exceptions.
		String result = null;
		SoapObject rpc = new SoapObject(SoapParam.targetNS, "mGetDocFavorite");
		rpc.addProperty("meid", StaticParam.MEID);// 当前MEID
		rpc.addProperty("imsi", StaticParam.IMSI);// 当前手机IMSI卡号
		rpc.addProperty("cert", StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE ts = new HttpTransportSE(SoapParam.url);
		ts.call(SoapParam.targetNS + "mGetDocFavorite", envelope);
		if (envelope.getResponse() != null) {
			// The response is cast to String, so any other response type throws, and
			// doInBackground catches that.
			result = (String) envelope.getResponse();
		}
		return result;
	}

	// 数据加载
	private class LoadDataTask extends
			AsyncTask<Void, Integer, List<DocEntity>> {

		@Override
		protected List<DocEntity> doInBackground(Void... params) {
			// Any failure, whether in the network or in parsing, is logged and turned into null,
			// which onPostExecute treats as a load failure.
			try {
				String ret = getDocFavorite();
				return GetDocumentXml.PullParseXML(ret);
			} catch (Exception e) {
				Log.e(toString(), e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<DocEntity> result) {
			// 当数据解析成功的时候
			if (result != null) {
				// An empty result leaves the current list untouched and overlays a tip saying
				// nothing has been favourited yet.
				if (result.size() > 0) {
					// 刷新收藏夹列表
					docEntityList.clear();
					// Items are copied one by one into the shared list because the adapter keeps a
					// reference to docEntityList itself.
					for (int i = 0; i < result.size(); i++) {
						docEntityList.add(result.get(i));
					}
					mListViewAdapter.notifyDataSetChanged();
				} else {
					initListviewTips("您还未收藏任何公文");
				}
			} else {
				new AlertDialog.Builder(_context)
						.setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			// Reached on every path (success, empty or failure), so the dialog shown in
			// onPreExecute is always closed.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. The dialog is indeterminate and cannot
			// be cancelled by the user.
			progressDialog = ProgressDialog.show(_context, "请稍等...",
					"数据加载中...", true, false);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(_context, values[0], Toast.LENGTH_SHORT).show();
		}
	}

}
