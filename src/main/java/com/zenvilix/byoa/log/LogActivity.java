/*
 * Hosts the work-log screen as two tabs, summary and personal, each showing a list activity, under
 * a top bar with add, back and refresh buttons. Refresh shows a blocking progress dialog and runs
 * runnable on a worker thread. The worker calls the mSyncData SOAP service, parses the XML reply
 * and updates the StaticParam globals and the gesture preference. It then rebuilds the local
 * database and posts to handler, which re-selects the current tab on the main thread. The static
 * instance is set in onCreate and used by the back button.
 */
package com.zenvilix.byoa.log;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.gusture.LocusPassWordView;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("HandlerLeak")
public class LogActivity extends TabActivity implements OnClickListener{
    
    private EditText searchEdit;
    TabHost tabHost;
    private TextView tv1;
    private static final String SUMMARY_TAB = "日志汇总";
    private static final String PERSONAL_TAB = "个人日志";
    /**
     * Assigned in onCreate; the back button finishes the activity through it.
     */
    public static LogActivity instance = null;
    
    TextView mTV;
    ImageButton mIB;

    private ProgressDialog progressDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        instance =this;
        ExitApplication.getInstance().addActivity(this);

        setContentView(R.layout.common_log_tabhost);
        
        initTabWidget();
        tv1 = (TextView)findViewById(R.id.top_nav_log_add);
        tv1.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(LogActivity.this, LogAddActivity.class);
                LogActivity.this.startActivity(intent);
            }
        });
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("工作日志");
        ImageButton BtnBack = (ImageButton) findViewById(R.id.back_btn);
        BtnBack.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                LogActivity.instance.finish();
                
            }
        });
        // This targets the same view as tv1, and a view keeps a single click listener, so this
        // registration replaces the earlier one.
        TextView add = (TextView) findViewById(R.id.top_nav_log_add);
        add.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(LogActivity.this, LogAddActivity.class);
                LogActivity.this.startActivity(intent);
            }
        });
        ImageButton refreshButton = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The dialog is indeterminate and not cancelable, so it stays up until runnable
				// dismisses it.
				progressDialog = ProgressDialog.show(
						LogActivity.this, "请稍等...", "正在更新数据中...", true, false);
				// The SOAP call blocks, so it runs off the main thread.
				new Thread(runnable).start();
			}
        });
    }
    
    public void onClick(View v){
        v.getId();
    }
    
    private void initTabWidget(){
        tabHost = getTabHost();
        setIndicator(R.drawable.bar_document_unread, 0,
                SUMMARY_TAB, new Intent(LogActivity.this,
                        LogAllListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        setIndicator(R.drawable.bar_document_readed, 1, PERSONAL_TAB,
                new Intent(LogActivity.this, 
                        LogPersonalListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Tags are the tab indexes as strings, "0" for summary and "1" for personal, as set in
        // setIndicator.
        tabHost.setCurrentTabByTag("0");

    }
    
    private void setIndicator(int drawableId, int index, String title,
            Intent intent){
        View v = LayoutInflater.from(tabHost.getContext()).inflate(
                R.layout.bar_tab_widget, null);
        ((ImageView) v.findViewById(R.id.bar_iv)).setImageResource(drawableId);
        ((TextView) (v.findViewById(R.id.bar_tv))).setText(title);
        // The handler relies on this index-string tag to switch between the tabs.
        String indexStr = String.valueOf(index);
        tabHost.addTab(tabHost.newTabSpec(indexStr).setIndicator(v)
                .setContent(intent));
    }

    Runnable runnable = new Runnable() {
		public void run() {
			String rtnMsg = GetSyncData();
			// A null reply or any of the listed return codes skips the whole update. The dialog is
			// still dismissed and the handler still notified.
			if (rtnMsg != null && (!rtnMsg.equals("-1") && !rtnMsg.equals("-17") && !rtnMsg.equals("-18") && !rtnMsg.equals("-19"))) {
				try {
					SynDataObj synDataObj = SynchronousData.PullParseXML(rtnMsg);
					StaticParam.PORT_ID = synDataObj.getNameAndDept();
					// PORT_ID is split on "@@" and its first part parsed as an int. For example,
					// "42@@x" gives 42. A non-numeric part throws and lands in the catch below.
					StaticParam.USER_PORT_ID = Integer.parseInt(StaticParam.PORT_ID.split("@@")[0]);
					StaticParam.dailyRights = synDataObj.getDailyRights();
					StaticParam.GUSTURE_PASSWORD = synDataObj.getGusture();
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// An empty gesture string from the server turns the gesture preference off;
					// any other value turns it on.
					if(StaticParam.GUSTURE_PASSWORD.equals("")) {
						pref.edit().putBoolean("screen_preference_gusture", false).commit();
					}else {
						pref.edit().putBoolean("screen_preference_gusture", true).commit();
					}
					LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
					// Stores the server's gesture pattern locally through the pattern view.
					lpwv.resetPassWord(StaticParam.GUSTURE_PASSWORD);
					CommFunc.setAppForground(getApplicationContext(), false);
					//清理数据
					getApplicationContext().deleteDatabase("bymoa");
					DatabaseHelper dbHelper = new DatabaseHelper(LogActivity.this);
					SQLiteDatabase bymoaDb = dbHelper.getWritableDatabase();
					//向数据库插入数据
					try {
						dbHelper.WriteSynData(bymoaDb, synDataObj);
					} finally {
						// Closes the database even if writing fails.
						bymoaDb.close();
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					// After logging, control continues to the dismiss and message below.
					Log.e("StartupActivity", "解析、插入数据失败..." + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			progressDialog.dismiss();
			// The message carries no data; only its arrival matters. The handler was created with
			// the activity on the main thread, so handleMessage runs there.
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Switches to the other tab and then back to the saved tag, so the user ends on the
			// same tab after it has been re-selected.
			String currTag = tabHost.getCurrentTabTag();
			if(currTag.equals("0")) {
				tabHost.setCurrentTabByTag("1");
			}else {
				tabHost.setCurrentTabByTag("0");
			}
			tabHost.setCurrentTabByTag(currTag);
		}
	};

	/**
	 * Sends the device identifiers and certificate data as an mSyncData SOAP request to
	 * SoapParam.url. It returns the reply as a String, or null when there is no response or any
	 * exception occurs, which is logged.
	 */
	public String GetSyncData() {
		String result = null;
		SoapObject object = new SoapObject(SoapParam.targetNS, "mSyncData");
		object.addProperty("meid", StaticParam.MEID);
		object.addProperty("imsi", StaticParam.IMSI);
		object.addProperty("cert", StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(object);
		HttpTransportSE httpTransportSE = new HttpTransportSE(SoapParam.url);
		try {
			httpTransportSE.call(SoapParam.targetNS + "mSyncData", envelope);
			if (envelope.getResponse() != null) {
				// The cast expects the service to return a simple string value.
				result = (String) envelope.getResponse();
			}
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return result;
	}
}
