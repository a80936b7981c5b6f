/*
 * Runs the startup sync on a background thread. It asks the server for data by device identifiers
 * and certificate. Unless the reply is null or an error code, it parses the reply, stores the
 * user's port ID, rights and gesture password in static fields, and rebuilds and fills the local
 * database. On every outcome it then posts a message whose handler opens the personnel management
 * screen and finishes this one.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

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

public class PersonMainActivity extends Activity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personmain);
		// The SOAP call blocks on the network, so it runs off the main thread and the handler
		// brings control back.
		new Thread(runnable).start();
    }
	
	Runnable runnable = new Runnable(){
		public void run(){
			// Null means the call failed or returned nothing; parsing is then skipped and only the
			// hand-off to the next screen happens.
			String syncDataByMeid = GetSyncData();			
			if(syncDataByMeid != null){
				//设置端口ID
				if (!syncDataByMeid.equals("-1") && !syncDataByMeid.equals("-17") && !syncDataByMeid.equals("-18")
							&& !syncDataByMeid.equals("-19")) {
						try {
							//解析返回的结果
							SynDataObj synDataModel = SynchronousData.PullParseXML(syncDataByMeid);
							
							StaticParam.PORT_ID = synDataModel.getNameAndDept();
							//给当前用户ID赋值
							StaticParam.USER_PORT_ID = Integer.parseInt(StaticParam.PORT_ID.split("@@")[0]);
							//获取当前用户权限
							StaticParam.dailyRights = synDataModel.getDailyRights();
							StaticParam.GUSTURE_PASSWORD = synDataModel.getGusture();
			
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							// An empty gesture password turns the gesture-lock preference off and
							// anything else turns it on; lpwv then stores the same value.
							if (StaticParam.GUSTURE_PASSWORD.equals("")) {
								sharedPreferences.edit().putBoolean("screen_preference_gusture",false).commit();
							} else {
								sharedPreferences.edit().putBoolean("screen_preference_gusture", true).commit();
							}
							LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
							lpwv.resetPassWord(StaticParam.GUSTURE_PASSWORD);
			
							CommFunc.setAppForground(getApplicationContext(),false);
							// ---------------同步数据----------------------------------
							// --------------不管数据库是否存在都删除数据库，然后重新创建
							getApplicationContext().deleteDatabase("bymoa");
							DatabaseHelper mOpenHelper = new DatabaseHelper(PersonMainActivity.this);
							SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				
							// -------------将返回的数据保存到本地数据库
							try {
								mOpenHelper.WriteSynData(db, synDataModel);
							} finally {
								db.close();
							}
						} catch (Exception e) {
							Log.e("StartupActivity", "解析、插入数据失败..." + e.getLocalizedMessage());
							e.printStackTrace();
						}
					}
			
			}
			
				android.os.Message msg = new Message();
				handler.sendMessage(msg);
			
		}
	};
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may start an activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			startActivity(new Intent(PersonMainActivity.this,PersonnelManagementAct.class));
			PersonMainActivity.this.finish();
		}
	};
	//通过meid、imsi和证书同步数据
	public String GetSyncData(){
		String result = null;
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSyncData");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		try {
			transport.call(SoapParam.targetNS + "mSyncData", envelope);
			if(envelope.getResponse()!=null)
				result = (String) envelope.getResponse();
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return result;
	}
		
}
