/*
 * Locks the app behind a gesture password each time it comes back from the background. onStop
 * clears a shared foreground flag in CommFunc once the app is no longer in front. onResume reads
 * that flag; if it is cleared, it calls verify and then sets the flag again. verify opens
 * SetPasswordActivity in unlock mode when a password is cached in StaticParam. Otherwise it starts
 * LoadDataTask, which fetches the password over SOAP off the UI thread and handles the result in
 * onPostExecute.
 */
package com.zenvilix.byoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenvilix.byoa.gusture.LocusPassWordView;
import com.zenvilix.byoa.gusture.SetPasswordActivity;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**   
 * 功能描述：手势密码基类  
 */
public class BaseGustureActivity extends Activity {
	private ProgressDialog progressDialog = null; // 进度窗口
	
	/** 
	 * 功能描述： 重新启动APP后，检测是否是后台转到前台
	 */ 
	@Override
	protected void onResume() {
		// The flag is set back to true right after verify, so later resumes in the same foreground
		// session do not prompt again.
		boolean isForeGround = CommFunc.getAppForground(getApplicationContext());
		Log.i("onResume------isForeGround", String.valueOf(isForeGround));
		if (!isForeGround) {// 后台回前台
			verify();
			// 设置应用在前台
			CommFunc.setAppForground(getApplicationContext(), true);
		} 
		
		super.onResume();
	}
	
	@SuppressLint("NewApi") protected void onStart() {
		super.onStart();
	}
	
	/** 
	 * 功能描述：APP转到后台
	 */ 
	protected void onStop() {
		// 检测应用是否在前台显示
		boolean b = CommFunc.isRunningForeground(getApplicationContext());
		Log.i("onStop------b", String.valueOf(b));
        if (!b) {// 后台
        	// 设置应用在后台
            CommFunc.setAppForground(getApplicationContext(), false);
        } 
		super.onStop();
	}
	
	protected void onDestroy() {
		Log.i("onDestroy------", "");
		super.onDestroy();
	}
	
	/** 
	 * 功能描述：验证是否设置了手势密码
	 */ 
	public void verify() {
		// Nothing is launched unless isRunningForeground reports true. onResume still sets the
		// flag, so a skipped check is not retried until the next stop.
		boolean b = CommFunc.isRunningForeground(getApplicationContext());
		Log.i("verify------isTopRunning", String.valueOf(b));
		if(b) {
			// A non-empty cached password skips the network and opens the unlock screen directly.
			// The extra setGusture=false selects checking rather than setting.
			if (!StaticParam.GUSTURE_PASSWORD.equals("")) {// 本地
		        Intent intent = new Intent(this, SetPasswordActivity.class);
				intent.putExtra("setGusture", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {// 取服务器								
				LoadDataTask loadTask = new LoadDataTask();
				loadTask.execute();
			}
		} 		
	}
	
	/** 
	 * 功能描述：取服务器上的手势密码
	 */ 
	private String getGusturePwd() throws Exception {
		String result = null;
		final String METHOD_NAME = "mGetGusturePwd";

		// The request carries the device ids and certificate, and the SOAP action is the namespace
		// joined directly with the method name.
		SoapObject rpc911 = new SoapObject(SoapParam.targetNS, METHOD_NAME);
		// 设置调用WebService接口需要传入的三个参数meid、imsi、cert
		rpc911.addProperty("meid", StaticParam.MEID);
		rpc911.addProperty("imsi", StaticParam.IMSI);
		rpc911.addProperty("cert", StaticParam.CERT_DATA);
		
		SoapSerializationEnvelope envelope911 = new SoapSerializationEnvelope(SoapParam.VER);
		envelope911.dotNet = SoapParam.dotNet;
		envelope911.setOutputSoapObject(rpc911);

		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);
		ht.call(SoapParam.targetNS + METHOD_NAME, envelope911);
		// A missing response body yields null, which doInBackground turns into an empty string.
		if(envelope911.getResponse() != null){
			// A response that is not a String throws here, so doInBackground returns "-1".
			result = (String) envelope911.getResponse();
		} 

		return result;		
	}	
	
	// 取服务器上手势密码的任务
	private class LoadDataTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... arg0) {
		
			// "-1" marks any failure and survives only when an exception is thrown. An empty
			// string means the server holds no password.
			String result = "-1";
			
			try {
				// 取服务器上的手势密码
				result = getGusturePwd();
				if (result == null) {
					result = "";
				}
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
			}
			
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// With "-1" the user can only exit, and an empty result does nothing.
			if (result.equals("-1")) {				
				new AlertDialog.Builder(BaseGustureActivity.this)
				.setTitle("警告")
				.setMessage("获取安全手势失败，请检查网络连接。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 设置应用在后台
					            CommFunc.setAppForground(getApplicationContext(), false);
								// 退出应用
								ExitApplication.getInstance().exit();
							}
						}).show();
			}  else if (!result.equals("")) {
				// Caching the password lets the next verify call skip the server.
				StaticParam.GUSTURE_PASSWORD = result;
				new LocusPassWordView(getApplicationContext()).resetPassWord(result);
				Intent intent = new Intent(BaseGustureActivity.this, SetPasswordActivity.class);
				intent.putExtra("setGusture", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} 
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(BaseGustureActivity.this, values[0], Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
