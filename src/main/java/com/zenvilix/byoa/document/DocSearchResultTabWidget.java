/*
 * Activity that runs a document search from criteria passed in the intent and shows the results.
 * onCreate reads the criteria, binds a DocAdapter to the shared docEntityList and immediately
 * starts LoadDataTask. The task calls getDocSearch in the background and parses the reply. On the
 * UI thread, it refills docEntityList in place, overlays a notice when nothing matches, or alerts
 * on failure. A static instance field exposes the live activity to other code.
 */
package com.zenvilix.byoa.document;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.file.FileActivity;
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DocSearchResultTabWidget extends BaseGustureActivity {
	/**
	 * Set in onCreate to the most recent instance and never cleared in the code here.
	 */
	public static DocSearchResultTabWidget instance = null;
	private Context _context;
	private ProgressDialog progressDialog = null;// 对话框

	ListView listView;
	private DocAdapter mListViewAdapter;
	LinearLayout mLoadLayout;//listView提示文字Tip
	
	/**
	 * The adapter holds this exact list, so results must be copied into it instead of replacing
	 * the reference.
	 */
	List<DocEntity> docEntityList = new ArrayList<DocEntity>();//搜索结果列表

	String no;
	String title;
	String pubDateStart;
	String pubDateEnd;
	String pubDept;
	private int docYfYs;
	private LoadDataTask loadDataTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		instance = this;
		_context = this;
		//取得从上一个Activity当中传递过来的查询条件
		Bundle localBundle = getIntent().getExtras();
		no = localBundle.getString("no");
		title = localBundle.getString("title");
		pubDateStart = localBundle.getString("pubDateStart");
		pubDateEnd = localBundle.getString("pubDateEnd");
		pubDept = localBundle.getString("pubDept");
		// getInt yields 0 when the extra is absent, which selects the default mGetDocSearch
		// method.
		docYfYs = localBundle.getInt("docYfYs");
		// Must run before setContentView below, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		setContentView(R.layout.doc_search_list);

		listView = (ListView) findViewById(R.id.lv_notice);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		initListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DocSearchResultTabWidget.this, DocView.class);
				StaticParam.PUSH_DOC_ID = docEntityList.get(position).getDocuID();//推送公文编号-定义在StaticParam.java中
				intent.putExtra("docuID", docEntityList.get(position).getDocuID());
				intent.putExtra("dbType", docEntityList.get(position).getDbType());
				intent.putExtra("hasAttach", docEntityList.get(position).isHasAttach());
				startActivity(intent);
			}
		});
		// The search starts as soon as the screen is created, after the adapter and click listener
		// are in place.
		loadDataTask = new LoadDataTask();
		loadDataTask.execute();
		
		TextView text = (TextView) findViewById(R.id.top_title);
		text.setText("公文搜索结果");
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton top_nav_ib_refresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		top_nav_ib_refresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_nav_home));
		//返回首页
		top_nav_ib_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The home button closes this screen and the search form, when one was opened.
				if (FileActivity.instance != null)
					FileActivity.instance.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}

	/**
	 * Sends the five search criteria with the device IDs and certificate. docYfYs equal to 1
	 * selects mGetDocSearchYf, and any other value selects mGetDocSearch. A null response or any
	 * exception returns null, which the task reports as a load failure.
	 */
	private String getDocSearch(){
		String mMethod = "mGetDocSearch";
		if(docYfYs==1)
			mMethod = "mGetDocSearchYf";
		SoapObject request = new SoapObject(SoapParam.targetNS, mMethod);
		request.addProperty("meid", StaticParam.MEID);//手机串号
		request.addProperty("imsi", StaticParam.IMSI);//手机卡串号
		request.addProperty("cert", StaticParam.CERT_DATA);//用户证书
		request.addProperty("no", no);
		request.addProperty("title", title);
		request.addProperty("pubDateStart", pubDateStart);
		request.addProperty("pubDateEnd", pubDateEnd);
		request.addProperty("pubDept", pubDept);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(SoapParam.url);
		try{
			httpTransport.call(SoapParam.targetNS + mMethod, envelope);
			String result = null;
			if(envelope.getResponse() != null){
				result = (String) envelope.getResponse();
			}
			if(result != null){
				return result.toString();
			}else{
				return null;
			}
		}catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
			return null;
		}catch (Exception e) {
			Log.e(this.toString(), e.toString());
			return null;
		}
	}
	
	/**
	 * 初始化ListVIew控件
	 */
	private void initListView() {
		// The adapter is given docEntityList itself, which is why onPostExecute updates that list
		// and then calls notifyDataSetChanged.
		mListViewAdapter = new DocAdapter(_context, docEntityList, listView, "1");
		listView.setAdapter(mListViewAdapter);
	}
	
	/**
	 * 无搜索结果时设置文字提醒
	 */
	private void initListviewTips(String tipsStr) {
		// Builds a black full-size layout with centered white text and adds it over the existing
		// content with addContentView. It stacks on top of the list rather than replacing it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		//listView tips 
		mLoadLayout = new LinearLayout(this);//初始化提示布局
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.setBackgroundColor(Color.BLACK);//设置空列表背景颜色
		TextView loadText = new TextView(this);
		loadText.setText(tipsStr);//文字提示
		loadText.setTextColor(Color.WHITE);
		loadText.setTextSize(16);
		loadText.setGravity(Gravity.CENTER);
		mLoadLayout.addView(loadText, lp);
		this.addContentView(mLoadLayout, lp);//listView空数据显示提示
	}
	
	/**
	 * 后台加载公文搜索结果
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, List<DocEntity>> {
		@Override
		protected List<DocEntity> doInBackground(Void... params) {
			List<DocEntity> notice = null;
			try {
				// Parsing a null reply throws inside this try, so any failure ends with a null
				// result.
				notice = GetDocumentXml.PullParseXML(getDocSearch());
			} catch (Exception e) {	Log.e(this.toString(), e.toString()); }
			
			return notice;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DocEntity> result) {
			if (result != null) {
				// A non-empty result replaces the list contents. An empty one leaves the list
				// untouched and shows the no-match notice.
				if(result.size()>0){
					docEntityList.clear();
					for(int i=0; i<result.size(); i++){
						docEntityList.add(result.get(i));
					}
					mListViewAdapter.notifyDataSetChanged();
				}else{
					initListviewTips("未搜索到符合查询条件的公文信息");
				}
			} else {
				new AlertDialog.Builder(_context).setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(this.toString()+":"+"onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			// Dismissed on every path, matching the dialog shown in onPreExecute.
			progressDialog.dismiss();//关闭提示对话框
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute closes it.
			progressDialog = ProgressDialog.show(_context, "请稍等...", "数据加载中...",true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(_context, values[0], Toast.LENGTH_SHORT).show();
		}
	}
}
