/*
 * Shows the app version and lets the user check for a newer build or quit. A tap on the update row
 * starts a CheckUpdateTask. It shows a progress dialog, calls UpdateSoftware off the UI thread for
 * a "build@@url" reply, compares that build with the installed versionCode and then shows one of
 * three dialogs. The static instance field serves as the dialog context. onDestroy passes the last
 * task and the progress dialog to DialogUtil.release.
 */
package com.zenvilix.byoa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.entity.UpdateSoftwareDao;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AboutActivity extends BaseGustureActivity{
	/**
	 * A fixed label added to the version line; it is not read from the package.
	 */
	private String localVersionUpdate = "20190329";		//当前版本最新更新时间
	private ProgressDialog progressDialog = null;	//Loading object
	private CheckUpdateTask checkUpdateTask;
	/**
	 * Set in onPostExecute from the latest reply and read later by the download button, so the
	 * button opens the URL of the most recent check.
	 */
	String updateNewUrl="";						//最新版本url
	
	/**
	 * Set again by every onCreate, so it refers to the most recently created AboutActivity;
	 * dialogs and the back button go through it.
	 */
	public static AboutActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		// 去除标题栏
		
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		instance = this;		// reset
		
		TextView tv_top_title = (TextView)findViewById(R.id.top_title);
		tv_top_title.setText("关 于");
		ImageButton topBack = (ImageButton)findViewById(R.id.back_btn);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		ImageButton topNavRefresh = (ImageButton)findViewById(R.id.top_nav_ib_refresh);
		topNavRefresh.setVisibility(View.GONE);

		//版本信息
		int localVersion = -1;
		String localVersionName = "";
		try {
			// If the package lookup fails, the code and name stay at -1 and "", and the line reads
			// "For Android V build-1 update ...".
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			localVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("AboutActivity-onCreate", "ex:" + ex.toString());
		}
		TextView tv_about_version = (TextView)findViewById(R.id.about_version);
		tv_about_version.setText("For Android V" + localVersionName + " build" + localVersion + " update " + localVersionUpdate);
		
		//更新
		RelativeLayout layout_about_update = (RelativeLayout)findViewById(R.id.about_update);
		layout_about_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An AsyncTask can run only once, so each tap builds a new one; the field keeps
				// the latest for release in onDestroy.
				checkUpdateTask = new CheckUpdateTask();
				checkUpdateTask.execute();
			}
		});
		//退出
		RelativeLayout layout_about_exit = (RelativeLayout)findViewById(R.id.about_exit);
		layout_about_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(instance).setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.prompt)
                .setMessage(R.string.quit_desc)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The app is marked as not in the foreground before ExitApplication is
						// asked to exit.
						CommFunc.setAppForground(AboutActivity.this.getApplicationContext(), false);
						ExitApplication.getInstance().exit();
					}
                })
                .show();  
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Release comes before super.onDestroy, while the task and dialog references are still
		// those of this screen.
		DialogUtil.release(checkUpdateTask, progressDialog);
		super.onDestroy();
	}
	
	/*****************************************************************
	 *@功能：更新
	*****************************************************************/
	private class CheckUpdateTask extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		//后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
		protected String doInBackground(Void[] arg0) {

			String ex = null;
			try {
				// A thrown exception is logged and gives null, which onPostExecute handles as a
				// load failure.
				ex = UpdateSoftware();
			} catch (Exception e) {
				Log.e("CheckUpdateTask:doInBackground()", e.toString());
			}
			return ex;
		}
		
		@Override
		protected void onPostExecute(String result) {
			//在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.
			if(result != null){
				// Unlike onCreate, this falls back to 1, so a failed lookup offers any server
				// build above 1.
				int localVersion = 1;
				try {
					localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException ex) {
					Log.e("AboutActivity-updateAPK()-1", "ex:" + ex.toString());
				}
				// Example: "57@@x" gives ["57","x"], so the URL is "x" and the build is 57. "57"
				// alone gives one part and an empty URL, and "abc@@x" gives a null build; both end
				// in the failure dialog below.
				String[] nManageData = result.split("@@");	//版本号@@下载地址
				updateNewUrl=nManageData.length > 1 ? nManageData[1] : "";				//更新地址。
				Integer newVersion = null;
				try {
					newVersion = Integer.parseInt(nManageData[0]);
				} catch (NumberFormatException ex) {
					Log.e("AboutActivity-updateAPK()-2", "ex:" + ex.toString());
				}
				if(nManageData.length < 2 || newVersion == null){
					new AlertDialog.Builder(instance).setMessage("数据加载失败，请确保网络、服务正常！").show();
				}
				else if(localVersion < newVersion){		//需要更新
					String about_update = "发现软件已发布更新，build"+nManageData[0]+"，是否下载？";
					new AlertDialog.Builder(instance).setIcon(R.drawable.ic_launcher)
	                .setTitle(R.string.prompt)
	                .setMessage(about_update)
	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
	                })
	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							// The URL is handed to whatever app handles ACTION_VIEW.
							// FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(updateNewUrl);
							intent.setData(content_url);
							startActivity(intent);										                        
						}
	                })
	                .show();  
				}
				else{	//已是最新版本
					new AlertDialog.Builder(instance).setMessage("您所使用的已是最新版本。").setPositiveButton(R.string.confirm, null).show();
				}
			}
			else{
				new AlertDialog.Builder(instance).setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(this.toString() + ":onPostExecute()",	"数据加载失败，请确保网络、服务正常！");
			}
			// This runs after every branch above, so the dialog from onPreExecute is closed
			// whatever the reply was.
			progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			//任务启动
			progressDialog = ProgressDialog.show(instance, "请稍等...", "版本号检测中...", true, false);
		}
		
		@Override
		protected void onProgressUpdate(Integer[] values) {
			//在调用publishProgress 时，onProgressUpdate 就会被执行，直接将进度信息或者提示信息展示给用户
			Toast.makeText(instance, values[0].intValue(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/*****************************************************************
	 *@功能：更新
	*****************************************************************/
	private String UpdateSoftware() {
		String result = null;
		new UpdateSoftwareDao();
		// Calls the SOAP method mUpdateSoftware with the device's meid, imsi and cert from
		// StaticParam, using the namespace, version and endpoint in SoapParam.
		SoapObject rpc = new SoapObject(SoapParam.targetNS, "mUpdateSoftware");
		rpc.addProperty("meid", StaticParam.MEID);
		rpc.addProperty("imsi", StaticParam.IMSI);
		rpc.addProperty("cert", StaticParam.CERT_DATA);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);	//URL
		try {
			// The SOAP action is the namespace joined directly to the method name.
			ht.call(SoapParam.targetNS + "mUpdateSoftware", envelope);	//action

			// A non-null response is cast to String. Any transport or cast failure is logged and
			// leaves result null for the caller.
			if (envelope.getResponse() != null) {
				result = (String)envelope.getResponse();
			}
		} catch (Exception ex) {
			Log.e("AboutActivity--UpdateSoftware()--", "ex:" + ex.toString());
		}

		return result;
	}
}
