/*
 * Shows one incoming document, identified by the docuID extra, lets the user pick handlers and
 * type a reading opinion, and sends it to the SOAP service. onCreate fills the header from intent
 * extras, wires the buttons and starts LoadDataTask. That task calls getYbyj off the main thread,
 * parses the reply and fills the receive time, the existing opinions and dbType. The person picker
 * returns through onActivityResult into _uids and tv_name. The send button runs LoadDataTask2,
 * which posts docuID, _uids, the typed text and dbType through setDocYbyj, and closes the screen
 * when the service answers "0". Both tasks share the single progressDialog field.
 */
package com.zenvilix.byoa.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.YbyjDao;
import com.zenvilix.byoa.xml.GetYbyjXml;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;
import com.zenvilix.custom.MyView;

import java.net.SocketTimeoutException;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DocAction_0 extends Activity{
	String docuID;//用该ID标识一个公文
	EditText et_ybyj;
	MyView mv_ybyj;
	TextView tv_name;//办理人员姓名
	/**
	 * Stays null until a picker screen returns RESULT_OK, and whatever it holds at send time goes
	 * out as the uids parameter.
	 */
	String _uids;//所选人员ID
	TextView tv_swtime;
	
	private List<String> bmksList;//部门科室ID集合
	
	/**
	 * Document state code copied from the loaded YbyjDao. It decides which input panels are hidden
	 * and is sent back unchanged with the opinion. It stays null until LoadDataTask succeeds.
	 */
	String dbType;
	/**
	 * Request code used for both person-picker screens, so onActivityResult handles their replies
	 * the same way.
	 */
	final int SELECTUSER = 0;
	int bodyHeight = 0;
    //定义进度条
    private ProgressDialog progressDialog = null;
    /**
     * Only read by the diagnostic touch logger below.
     */
    int scrollHeight = 0;
    
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ExitApplication.getInstance().addActivity(this);//添加当前Activity到ExitApplication集合中(便于退出程序)
    	//获得前一个页面传递过来的参数
    	Bundle localBundle = this.getIntent().getExtras();
    	// The caller must put title, docNO, pubDept and docuID in the extras. The first three are
    	// trimmed below, so each must be non-null.
    	String title = localBundle.getString("title");
    	String docNo = localBundle.getString("docNO");
    	String pubDept = localBundle.getString("pubDept");
    	docuID = localBundle.getString("docuID");
    	
    	this.setContentView(R.layout.doc_action);
    	//来文号
    	TextView tv_no = (TextView) findViewById(R.id.doc_no);
    	tv_no.setText("来文号："+docNo.trim());
    	//来文标题
    	TextView tv_title = (TextView) findViewById(R.id.doc_title);
    	tv_title.setText("来文标题："+title.trim());
    	//来文部门
    	TextView tv_dept = (TextView) findViewById(R.id.doc_pubDept);
    	tv_dept.setText("来文部门："+pubDept.trim());
    	//收文时间
    	tv_swtime = (TextView) findViewById(R.id.doc_swTime);
    	//阅办意见输入框
    	et_ybyj = (EditText) this.findViewById(R.id.doc_et_input);
    	
    	// Body view that receives the HTML-converted opinion text once LoadDataTask finishes.
    	mv_ybyj = (MyView) findViewById(R.id.doc_view_body);
    	mv_ybyj.setBackgroundColor(Color.BLACK);//设置背景颜色
    	
    	final ScrollView sv = (ScrollView) findViewById(R.id.sv_bodyView);//获得在xml中配置的可滚动的scrollView控件
    	scrollHeight = sv.getHeight();//获得可滚动scrollview的高度
    	sv.setOnTouchListener(new View.OnTouchListener() {
    		//触摸时记录正文高度与滚动位置
    		public boolean onTouch(View v, MotionEvent event) {
    			// Posting defers the measurement until after the current touch event is handled,
    			// then logs the body height, scroll offset and stored scroll height.
    			Handler handler = new Handler();//投递到主线程消息队列中执行
				handler.post(new Runnable() {
        			public void run() {
        				MyView mv = (MyView) findViewById(R.id.doc_view_body);
        				int y = mv.getMeasuredHeight();//得到公文正文的实际显示高度
        				//最大滚动值 = y - scrollHeight
        				if(null!=sv){
        					Log.e("---------", "bodyHeight="+y+",sv.getScrollY()="+sv.getScrollY()+",scrollHeight="+scrollHeight);
        				}
        			}
				});    	        
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
    		}                       
    	});
    	
    	//人员选择
        final Button bt_ryxz = (Button) this.findViewById(R.id.doc_bt_ryxz);
        bt_ryxz.setOnClickListener(new View.OnClickListener() { 
        	String text = null;
        	// The department list is read from the local database on every click, so a change to
        	// that table shows up without reopening the screen.
        	public void onClick(View v) {
        		//从数据库查询部门科室ID，并判断当前用户所在部门科室，选择符合自己的列表样式
        		DatabaseHelper tdHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase tdb = tdHelper.getReadableDatabase();
				bmksList = tdHelper.queryBmksDepId(tdb);
				tdb.close();
				//判断当前用户所在部门是否在部门科室集合中
				if(bmksList.contains(StaticParam.PORT_ID.split("@@")[0])){
					Intent intent = new Intent();
            		intent.setClass(DocAction_0.this, PersonListActivity.class);
            		DocAction_0.this.startActivityForResult(intent, SELECTUSER);
				}else{
					Intent intent = new Intent();
            		intent.setClass(DocAction_0.this, PersonListAct.class);
            		DocAction_0.this.startActivityForResult(intent, SELECTUSER);
				}
            	
        	}
        });
        //用户列表文本显示
        tv_name = (TextView) this.findViewById(R.id.doc_tv_name);
        tv_name.setMovementMethod(new ScrollingMovementMethod());//设置可滚动查看显示的文字
        tv_name.setText("");
        
		//发送(异步)
        final Button bt_save = (Button) this.findViewById(R.id.doc_save);
        bt_save.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) {
        		Log.i("--------", et_ybyj.getText().toString());
        		// Each click starts a new LoadDataTask2, which shows its own progress dialog
        		// before making the SOAP call.
        		new LoadDataTask2().execute();
        	}
        });
        
        //点击输入框时才允许获得焦点并弹出软键盘
		final EditText editText = (EditText) this.findViewById((R.id.doc_et_input));
		// Starting non-focusable keeps the soft keyboard closed when the screen opens.
		editText.setFocusableInTouchMode(false);
		editText.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		    	editText.setFocusableInTouchMode(true);
		    	// Returning false lets the EditText process the same touch, so it gains focus on
		    	// the first tap now that it is focusable.
		    	return false;
		    }
		 });
        
        //数据加载(异步)
        new LoadDataTask().execute();
        
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Loads the opinion record. The SOAP call and XML parse run in doInBackground, and the UI
     * updates run in onPostExecute on the main thread.
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, YbyjDao>{

		@Override
		protected YbyjDao doInBackground(Void... params) {
			YbyjDao ybyjDao = null;
			try {
				// Any failure in the call or the parse is logged and leaves the result null, which
				// onPostExecute reports as a load failure.
				ybyjDao = GetYbyjXml.PullParseXML(getYbyj());
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
			}
			return ybyjDao;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(YbyjDao ybyjDao) {
			// onDestroy clears progressDialog, so a result that arrives after the screen is gone
			// is dropped instead of updating its views.
			if(null == progressDialog){
				return;
			}
			if(null != ybyjDao){
				// The "4" and "3" checks are independent. Any other code leaves both panels
				// visible.
				if(ybyjDao.getDbType().equals("4")){//已阅公文不允许人员选择和阅办意见输入
					findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
					findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
				}
				if(ybyjDao.getDbType().equals("3")){//待阅公文不允许人员选择
					findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
				}
				dbType = ybyjDao.getDbType();
				tv_swtime.setText("收文时间："+ybyjDao.getSwTime());
				// The opinion text arrives as HTML and is converted by CommFunc.parseHtml before
				// display.
				mv_ybyj.setText(CommFunc.parseHtml(ybyjDao.getYbyj()));
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(DocAction_0.this);
				builder.setMessage("数据加载失败，请确保网络、服务正常！");  
				builder.show();
				Log.e(this.toString()+":onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
			// Reached on both the success and the failure path, so the dialog always closes once
			// the task returns normally.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(DocAction_0.this, "请稍等...", "数据加载中...", true, false);
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is passed to Toast.makeText as a string resource ID, not as text.
			Toast.makeText(DocAction_0.this, values[0], Toast.LENGTH_SHORT).show();
		}
    }
    
    
    
	/**以下是连接WebService
	 * 获得公文阅办意见
	 * @return 返回的参数
	 */
	private String getYbyj() {
		//声明字符串
		String url = null;
		//声明SoapObject对象，指定命名空间和调用的方法名
		SoapObject request = new SoapObject(SoapParam.targetNS, "mGetYbyj");
		//设置需调用WebService接口需要传入的参数
		request.addProperty("meid",    StaticParam.MEID);
		// Device identifiers and certificate data from StaticParam are sent with the request
		// alongside docuID.
		request.addProperty("imsi",    StaticParam.IMSI);
		request.addProperty("cert",    StaticParam.CERT_DATA);
		request.addProperty("docuID",  docuID);
		//生成调用WebService方法的SOAP请求信息,并指定WEB SERVICE版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		// The dotNet flag and SOAP version come from SoapParam, so this call follows the shared
		// settings.
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		//创建HttpTransportSE对象,传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		// The SOAP action is the namespace followed directly by the method name, with no separator
		// added.
		try {
			//调用WebService
			transport.call(SoapParam.targetNS + "mGetYbyj", envelope);
			//获取WebService的返回信息
			if(envelope.getResponse() != null)
                url = (String)envelope.getResponse();
			
		} catch(Exception e) {
			// Errors, timeouts included, are only logged, and the method then returns null.
			Log.e(this.toString(), e.toString());
		}
		if(null != url){
			return url.toString();
		}else{
			return null;
		}
	}
	
	/**以下是连接WebService
	 * 发送公文阅办意见
	 * @return 返回的参数
	 */
	private String setDocYbyj() {
		//声明字符串
		String url = null;
		//声明SoapObject对象，指定命名空间和调用的方法名
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSetDocYbyj");
		//设置需调用WebService接口需要传入的参数
		request.addProperty("meid",    StaticParam.MEID);
		request.addProperty("imsi",    StaticParam.IMSI);
		request.addProperty("cert",    StaticParam.CERT_DATA);
		// The property is named docuid here but docuID in getYbyj. Each name is sent exactly as
		// written.
		request.addProperty("docuid",  docuID);
		// _uids and dbType may still be null if no person was picked or loading failed.
		request.addProperty("uids",    _uids);
		request.addProperty("ybyj",    et_ybyj.getText().toString());
		request.addProperty("dbType",  dbType);
		//生成调用WebService方法的SOAP请求信息,并指定WEB SERVICE版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		//创建HttpTransportSE对象,传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		try {
			//调用WebService
			transport.call(SoapParam.targetNS + "mSetDocYbyj", envelope);
			//获取WebService的返回信息
			if(envelope.getResponse() != null)
                url = (String)envelope.getResponse();
			
		} catch (SocketTimeoutException e) {
			// A timeout gets its own catch but is handled like any other error: it is logged and
			// null is returned.
			Log.e(this.toString(), e.toString());
		} catch(Exception e) {
			Log.e(this.toString(), e.toString());
		}
		if(null != url){
			return url.toString();
		}else{
			return null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous selection and names untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTUSER:
				// 得到所选中的用户ID
				_uids = data.getStringExtra("UIDS");
				// 获得所有选中用户的姓名并显示
				tv_name.setText(data.getStringExtra("NAMES"));
				// Resets the scroll so the first selected name is visible after the list changes.
				tv_name.scrollTo(0, 0);
				break;
			default:
                break;  
			}
		}
	}
	
	/**
	 * Sends the opinion. Its result string is the service reply, where "0" means success.
	 */
	private class LoadDataTask2 extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			try {
				str = setDocYbyj();
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
				// Reached only if setDocYbyj throws. Its own catch blocks normally turn failures
				// into null instead.
				str = "-1";
			}
			return str;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String ybyjDao) {
			progressDialog.dismiss();
			// Null, "-1" and any reply other than "0" fall through to the failure dialog and leave
			// the screen open for another attempt.
			if(null != ybyjDao && ybyjDao.equals("0")){
				new AlertDialog.Builder(DocAction_0.this).setTitle("提示").setMessage("阅办意见发送成功！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
						// The screen closes only after the user confirms the success dialog.
						DocAction_0.this.finish();
					}
                }).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(DocAction_0.this);
				builder.setMessage("发送失败，请确保网络、服务正常！");  
				builder.show();
				Log.e(this.toString()+":onCreate()", "发送失败，请确保网络、服务正常！");
			}
		}

		@Override
		protected void onPreExecute() {
			// Replaces progressDialog, the same field LoadDataTask uses, with a sending dialog.
			progressDialog = ProgressDialog.show(DocAction_0.this, "请稍等...", "正在发送...", true, false);
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(DocAction_0.this, values[0], Toast.LENGTH_SHORT).show();
		}
    }

 	@Override
    public void onAttachedToWindow() {
     super.onAttachedToWindow();
 	}
 	 	
 	@Override
 	protected void onRestoreInstanceState(Bundle savedInstanceState) {
 	 super.onRestoreInstanceState(savedInstanceState);
 	}
 	
 	// 记录当前Activity被销毁前的状态
 	@Override
 	protected void onSaveInstanceState(Bundle outState) {
 	super.onSaveInstanceState(outState);
 	}
 	
 	@Override
 	protected void onDestroy() {
 	 // Dismissing here keeps the dialog window from outliving the activity. Clearing the field
 	 // also makes LoadDataTask ignore late results.
 	 if(null != progressDialog){
 	  progressDialog.dismiss();
 	  progressDialog = null;
 	 }
 	 super.onDestroy();
 	}
}
