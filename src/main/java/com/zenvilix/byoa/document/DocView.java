/*
 * Shows one document's details as tabs of child activities. onCreate takes the document ID from
 * StaticParam.PUSH_DOC_ID, and dbType and hasAttach from the intent extras. When dbType is "1",
 * LoadDataTaskHz first sends a receipt through mSetDocHZ and then always starts LoadDataTask; for
 * any other dbType, LoadDataTask starts directly. LoadDataTask calls mGetDocDetail, parses the
 * result into a DocDetailDao and, on success, initTabWidget builds the tabs from it. Both tasks
 * share the progressDialog and loadDataTask fields, which onDestroy releases.
 */
package com.zenvilix.byoa.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.DocDetailDao;
import com.zenvilix.byoa.file.FileActivity;
import com.zenvilix.byoa.xml.GetDocDetailXml;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 公文预览
 */
public class DocView extends TabActivity {
	
	private String docuID;
	private String dbType;
	/**
	 * Comes from getBoolean, so a missing extra yields false and the attachments tab is left out.
	 */
	private Boolean hasAttach;
	
	private ProgressDialog progressDialog = null;
	/**
	 * Holds whichever task is current; LoadDataTaskHz replaces it with the follow-up detail task
	 * so onDestroy releases the one still running.
	 */
	private AsyncTask<Void, Integer, ?> loadDataTask;
	
	TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.docview_tabhost);
	
		TextView title = (TextView)findViewById(R.id.top_title);
		title.setText("查看公文");
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 关闭,返回
				DocView.this.finish();
			}});
		
		ImageButton refreshBtn = (ImageButton)findViewById(R.id.top_nav_ib_refresh);
		refreshBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_nav_home));
		//关闭所有tab，并跳转到首页
		refreshBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				DocView.this.finish();
				// Each static instance is finished only if it is set, so the app returns to its
				// home screen from whichever of these screens is open.
				if(DocActivity.instance != null )
				{
					DocActivity.instance.finish();
				}	
				if(FileActivity.instance != null )
				{
					FileActivity.instance.finish();
				}
				if(DocSearchResultTabWidget.instance != null )
				{
					DocSearchResultTabWidget.instance.finish();
				}
				
			}
			
		});
		
		Bundle extras = getIntent().getExtras();
		
		// The ID is read from the static field that the list click sets, not from the docuID
		// extra.
		docuID = StaticParam.PUSH_DOC_ID;
		// dbType.equals below throws if this extra is missing.
		dbType = extras.getString("dbType");
		hasAttach = extras.getBoolean("hasAttach");
		
		// dbType为1时，先发送回执，再获取公文详情
		if(dbType.equals("1")) {
			loadDataTask = new LoadDataTaskHz().execute();
		}
		else {
			loadDataTask = new LoadDataTask().execute();
		}			
		
	}
	
	@Override
	protected void onDestroy() {
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * Adds tab "0" for the reading records, tab "1" for the preview and, only when hasAttach is
	 * true, tab "2" for the attachments. Each tab's activity receives its fields from docDetailDao
	 * as intent extras.
	 */
	private void initTabWidget(DocDetailDao docDetailDao) {
		tabHost = getTabHost();
		Intent fdIntent;
		TabHost.TabSpec tabSpec;

		fdIntent = new Intent(this, DocActionTab.class);
		Bundle docActionBundle = new Bundle();
		docActionBundle.putString("ybyj",docDetailDao.getYbDao().getYbyj());
		fdIntent.putExtras(docActionBundle);
		tabSpec = tabHost.newTabSpec("0").setIndicator("阅办记录", null).setContent(fdIntent);
		tabHost.addTab(tabSpec);
		
		fdIntent = new Intent(this, DocViewTab.class);

		Bundle docViewBundle = new Bundle();
		docViewBundle.putString("title", docDetailDao.getDeDao().getTitle());
		docViewBundle.putString("docNO", docDetailDao.getDeDao().getDocNO());
		docViewBundle.putString("pubDept", docDetailDao.getDeDao().getPubDept());
		docViewBundle.putString("pubTime", docDetailDao.getDeDao().getPubTime());
		docViewBundle.putString("docuCode", docDetailDao.getDeDao().getDocuCode());
		docViewBundle.putString("docuID", docDetailDao.getDeDao().getDocuID());
		docViewBundle.putString("content", docDetailDao.getDeDao().getContent());
		docViewBundle.putString("dbType", docDetailDao.getYbDao().getDbType());
		docViewBundle.putString("favorite", docDetailDao.getDeDao().getFavorite());
		docViewBundle.putString("docFileType", docDetailDao.getDeDao().getDocFileType());
		fdIntent.putExtras(docViewBundle);
		tabSpec = tabHost.newTabSpec("1").setIndicator("公文预览", null).setContent(fdIntent);
		tabHost.addTab(tabSpec);

		if(hasAttach)
		{		
			fdIntent = new Intent(this, DocAttachmentTab.class);
	
			Bundle docAttachmentBundle = new Bundle();
	
			// putParcelableArrayList needs an ArrayList, so this raw cast requires getDadDao to
			// return one.
			docAttachmentBundle.putParcelableArrayList("ret",
					(ArrayList) docDetailDao.getDadDao());
			fdIntent.putExtras(docAttachmentBundle);
			tabSpec = tabHost.newTabSpec("2").setIndicator("公文附件", null).setContent(fdIntent);
			tabHost.addTab(tabSpec);
		}

		// Styles every tab the same way: 35 dp high, a 14 sp white title and no icon.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			// 设置每个tab的高度
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(this, 35);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white)); // 字体设为白色
			
			ImageView mImageView = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			//不显示图片
			mImageView.setVisibility(View.GONE);
		}
		// 点击监听
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// 遍历
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					// 重置所有tab的背景
					View view = tabHost.getTabWidget().getChildAt(i);
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_tab_background2));
				}
			}
		});
		// Called after the listener is registered and while tab 0 is current, so switching to the
		// preview also fires the listener once.
		tabHost.setCurrentTabByTag("1");
	}
	
	private class LoadDataTask extends AsyncTask<Void, Integer, DocDetailDao> {
		// 后台操作
		@Override
		protected DocDetailDao doInBackground(Void... arg0) {
			
			// Stays null if fetching or parsing throws, which sends onPostExecute to its failure
			// branch.
			DocDetailDao newsList =null;
			
			try {
				String xmlStr = getDocDetail();
				newsList = GetDocDetailXml.PullParseXML(xmlStr);
			} catch (Exception e) {
				Log.e(this.toString()+":doInBackground()", e.toString());
			}
			
			return newsList;
		}

		// 取消任务
		protected void onCancelled() {
			super.onCancelled();
		}

		// 任务完成
		@Override
		protected void onPostExecute(DocDetailDao result) {
        	
			if(result != null)
			{
				DocView.this.initTabWidget(result);
			}
			else
			{
				new AlertDialog.Builder(DocView.this)
        		  .setMessage("数据加载失败，请确保网络、服务正常！").show();					 
				Log.e(this.toString()+":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
			}
			
			// Runs after both branches, so the dialog closes whether or not the tabs were built.
			progressDialog.dismiss();
		}

		// 任务开始
		// 备注：此方法也是在主线程中执行 务必不要调用在其他线程中执行
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DocView.this, "请稍等...", "公文详情信息加载中...", true, false);
		}

		// 任务改变
		// 备注：此方法也是在主线程中执行 务必不要调用在其他线程中执行
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Unboxing makes this the string resource ID overload of makeText, so the value is
			// read as a resource ID.
			Toast.makeText(DocView.this, progress[0], Toast.LENGTH_SHORT).show();
		}
	}
	
	private class LoadDataTaskHz extends AsyncTask<Void, Integer, String> {
		// 后台操作
		@Override
		protected String doInBackground(Void... arg0) {
			
			// Returned only if setDocHZ throws; setDocHZ itself returns null when the call fails.
			String ret = "-1";
			
			try {
				ret = setDocHZ();
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());				
			}
			
			return ret;
		}

		// 取消任务
		protected void onCancelled() {
			super.onCancelled();
		}

		// 任务完成
		@Override
		protected void onPostExecute(String result) {
        	
			// Only the exact reply "0" counts as success; null or any other reply shows the alert,
			// but the detail load below still goes ahead.
			if(result == null || !result.equals("0"))
			{
				new AlertDialog.Builder(DocView.this)
        		  .setMessage("回执发送失败，请确保网络、服务正常！").show();					 
				Log.e(this.toString()+":onCreate()", "回执发送失败，请确保网络、服务正常！");
			}

			// Closed before LoadDataTask.onPreExecute stores its own dialog in the same field.
			progressDialog.dismiss();
			
			// 访问公文详细信息
			loadDataTask = new LoadDataTask().execute();			
		}

		// 任务开始
		// 备注：此方法也是在主线程中执行 务必不要调用在其他线程中执行
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DocView.this, "请稍等...", "正在发送接收回执...", true, false);
		}

		// 任务改变
		// 备注：此方法也是在主线程中执行 务必不要调用在其他线程中执行
		@Override
		protected void onProgressUpdate(Integer... progress) {
			Toast.makeText(DocView.this, progress[0], Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the credentials from StaticParam with docuID and returns the raw XML reply, or null on
	 * any exception or empty response.
	 */
	private String getDocDetail() {
		SoapObject request = new SoapObject(SoapParam.targetNS, "mGetDocDetail");
		// 设置需调用WebService接口需要传入的参数
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("docuID", docuID);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;

		// 设置envelope.bodyOut为要发送的Soap对象
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);

		try {
			transport.call(SoapParam.targetNS + "mGetDocDetail", envelope);
			String result = null;
			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}
			if (result != null) {
				return result.toString();
			}

		} catch (Exception e) {
			Log.e(this.toString()+":getDocDetail()", e.toString());
		}
		return null;
	}

	/**
	 * Same request shape as getDocDetail but calls mSetDocHZ; its string reply is checked against
	 * "0" in LoadDataTaskHz.
	 */
	private String setDocHZ() {
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSetDocHZ");
		// 设置需调用WebService接口需要传入的参数
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("docuID", docuID);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;

		// 设置envelope.bodyOut为要发送的Soap对象
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);

		try {
			transport.call(SoapParam.targetNS + "mSetDocHZ", envelope);
			String result = null;
			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}
			if (result != null) {
				return result.toString();
			}

		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
		}
		catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return null;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
