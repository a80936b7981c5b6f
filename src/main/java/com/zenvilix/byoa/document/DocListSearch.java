/*
 * Activity that searches documents by a typed keyword and lists the matches. The intent extra
 * "currentTabTag" picks the SOAP method once in onCreate, and that choice is reused both in the
 * request and in the row icon. Tapping search starts LoadDataTask, which calls getDocList off the
 * UI thread, parses the XML reply and hands the list to onPostExecute. onPostExecute builds a new
 * adapter and posts to mHandler, which switches between the list and the empty-result text.
 * Tapping a row opens DocView for that document.
 */
package com.zenvilix.byoa.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DocListSearch extends BaseGustureActivity {
	private ListView personnelList;
	List<DocEntity> docEntityList;
	DocListSearchAdapter dsa;
	private EditText searchEdit;//搜索框
	private Button searchIB;//搜索按钮
	String searchKey;
	private TextView resultText;
	private ProgressDialog progressDialog = null;// 对话框
	private LoadDataTask loadDataTask;
	String soapMethod;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.p_search);
		searchEdit = (EditText) findViewById(R.id.searchpersonnel_searchedit);
		personnelList = (ListView) findViewById(R.id.searchpersonnel_list);
		resultText = (TextView) findViewById(R.id.searchpersonnel_nulltext);
		searchIB = (Button) findViewById(R.id.listview_search_ib);

		searchIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box skips the network call and only shows the empty-result text through
				// message 2.
				if(TextUtils.isEmpty(searchEdit.getText())){
					mHandler.sendEmptyMessage(2);
				}else{
					// The key is trimmed here and read later by getDocList on the background
					// thread, so it must be set before execute().
					searchKey = searchEdit.getText().toString().trim();
					loadDataTask = new LoadDataTask();
					loadDataTask.execute();
				}
			}
		});
		
		Bundle localBundle = getIntent().getExtras();
		// Tag "0" selects mGetDocument, "1" selects mGetDocumentYb, and any other value falls
		// through to mGetDocumentLz. The adapter also compares against "mGetDocument" to choose
		// the row icon.
		String currentTabTag = localBundle.getString("currentTabTag");
		if(currentTabTag.equals("0")){
			soapMethod = "mGetDocument";
		}else if(currentTabTag.equals("1")){
			soapMethod = "mGetDocumentYb";
		}else{
			soapMethod = "mGetDocumentLz";
		}
		
		personnelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DocListSearch.this, DocView.class);
				// docEntityList is the list handed to the current adapter in onPostExecute, so a
				// position maps to the same entity the row shows. The ID is also stored globally
				// before DocView starts.
				StaticParam.PUSH_DOC_ID = docEntityList.get(position).getDocuID();//推送公文编号-定义在StaticParam.java中
				intent.putExtra("docuID", docEntityList.get(position).getDocuID());
				intent.putExtra("dbType", docEntityList.get(position).getDbType());
				intent.putExtra("hasAttach", docEntityList.get(position).isHasAttach());
				startActivity(intent);
			}
		});
		
		TextView text = (TextView) findViewById(R.id.top_title);
		text.setText("公文关键字搜索");
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton top_nav_ib_refresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		top_nav_ib_refresh.setVisibility(View.INVISIBLE);//隐藏刷新按钮
	}
	
	/**
	 * Message 1 shows the list and hides the empty text, while message 2 does the reverse. It is
	 * sent both from the button with an empty key and from onPostExecute with zero results.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				dsa.notifyDataSetChanged();
				personnelList.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.GONE);
				break;
			case 2:
				personnelList.setVisibility(View.GONE);
				resultText.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * 监听返回键
	 * */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回操作 
			finish();  
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the running task and the progress dialog together, so a search still in flight
		// is not left holding this closing screen.
		DialogUtil.release(loadDataTask, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * Builds a SOAP request for the method chosen in onCreate, with the device IDs, certificate
	 * and search key. sRow and eRow are both sent as -1. It returns the response cast to String.
	 * Any exception, including a timeout, is logged and yields null, which the task treats as a
	 * load failure.
	 */
	private String getDocList(){
		SoapObject request = new SoapObject(SoapParam.targetNS, soapMethod);
		request.addProperty("meid", StaticParam.MEID);//手机串号
		request.addProperty("imsi", StaticParam.IMSI);//手机卡串号
		request.addProperty("cert", StaticParam.CERT_DATA);//用户证书
		request.addProperty("sRow", -1);//记录开始标识
		request.addProperty("eRow", -1);//记录结束标识
		request.addProperty("key", searchKey);//关键字
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(SoapParam.url);
		try{
			httpTransport.call(SoapParam.targetNS + soapMethod, envelope);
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
	 * 后台加载公文搜索结果
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, List<DocEntity>> {
		@Override
		protected List<DocEntity> doInBackground(Void... params) {
			List<DocEntity> notice = null;
			try {
				// A null reply from getDocList goes straight into the parser. Whatever the parser
				// throws is caught here, so the task returns null and onPostExecute shows the
				// failure alert.
				notice = GetDocumentXml.PullParseXML(getDocList());
			} catch (Exception e) {	Log.e(this.toString(), e.toString()); }
			
			return notice;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<DocEntity> result) {
			// Each successful search replaces the adapter and the list reference rather than
			// updating them, so old results are dropped entirely.
			if (result != null) {
				dsa = new DocListSearchAdapter(DocListSearch.this, result);
				personnelList.setAdapter(dsa);
				
				docEntityList = result;
				if(docEntityList.size()>0){
					mHandler.sendEmptyMessage(1);//有数据
				}
				else{
					mHandler.sendEmptyMessage(2);//无数据
				}
			} else {
				new AlertDialog.Builder(DocListSearch.this).setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(this.toString()+":"+"onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			// The dialog opened in onPreExecute is closed on both the success and the failure
			// path.
			progressDialog.dismiss();//关闭提示对话框
		}

		@Override
		protected void onPreExecute() {
			// The indeterminate, non-cancelable dialog blocks the screen until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(DocListSearch.this, "请稍等...", "公文搜索结果加载中...",true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(DocListSearch.this, values[0], Toast.LENGTH_SHORT).show();
		}
	}
	
	//listView适配器
	class DocListSearchAdapter extends BaseAdapter {
		private Context context;
		private List<DocEntity> _deDaoList;
		
		public DocListSearchAdapter(Context context, List<DocEntity> _deDaoList) {
			this.context = context;
			this._deDaoList = _deDaoList;
		}

		public int getCount() {
			return _deDaoList.size();
		}

		public Object getItem(int position) {
			return _deDaoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored, so every call inflates a new row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(context);
			View v = factory.inflate(R.layout.doc_item, null);
			DocEntity deDao = (DocEntity) getItem(position);
			if (deDao == null) return null;
			
			TextView mpTitle = (TextView) v.findViewById(R.id.main_document_text1);
			mpTitle.setText(deDao.getTitle());
			String pubTime = deDao.getPubTime();
			// Keeps the first 16 characters of the publish time. A shorter string makes substring
			// throw, so the server value must be at least that long.
			String pubTime_m = pubTime.substring(0, 16);//截取到分钟
			String dbTypeM = "";
			// dbType "1" to "4" map to fixed labels. Any other value leaves the label empty, and
			// the subtitle then ends with two trailing spaces.
			if(deDao.getDbType().equals("1")) dbTypeM = "待收公文";
			if(deDao.getDbType().equals("2")) dbTypeM = "待流转公文";
			if(deDao.getDbType().equals("3")) dbTypeM = "待阅公文";
			if(deDao.getDbType().equals("4")) dbTypeM = "已阅公文";
			String mpStar = deDao.getPubDept()+"  "+pubTime_m+"  "+dbTypeM;
			TextView mpStarText = (TextView) v.findViewById(R.id.main_document_text2);
			mpStarText.setText(mpStar);
			
			Drawable nav_up;
			// Only results from mGetDocument get the unread icon, and the other two methods get
			// the read icon. The attachment icon, when present, goes on the right.
			if(soapMethod.equals("mGetDocument")){
				nav_up = context.getResources().getDrawable(R.drawable.doc_list_unread);
			}else{
				nav_up = context.getResources().getDrawable(R.drawable.doc_list_readed);
			}
			mpTitle.setCompoundDrawablePadding(12);
			if(deDao.isHasAttach()){
				Drawable attach3;
				attach3 = context.getResources().getDrawable(R.drawable.doc_list_attachment);
		        mpTitle.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, attach3, null);//附件
			}else{
				mpTitle.setCompoundDrawablesWithIntrinsicBounds(nav_up, null, null, null);//无附件
			}
			// Flagged entries get a colored title followed by a red " *". For a 5-character title,
			// the color covers 0 to 5 and the red span covers 5 to 7. EXCLUSIVE_INCLUSIVE means
			// text appended later would also turn red.
			if(deDao.isNbmd()){
				SpannableStringBuilder builder = new SpannableStringBuilder(mpTitle.getText().toString());
				int beginLen = mpTitle.getText().toString().length();
				ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.parseColor("#ffa1a974")); 
				builder.setSpan(grayColor, 0, beginLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			    String mdFlag = " *";
			    ForegroundColorSpan redColor = new ForegroundColorSpan(Color.RED);
			    builder.append(mdFlag);
			    builder.setSpan(redColor, beginLen, beginLen + mdFlag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			    
			    mpTitle.setText(builder);
			}
			return v;
		}
	}
}
