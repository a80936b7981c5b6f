/*
 * Shows the main settings screen and handles taps on its entries by key: one opens the gesture
 * settings screen, one opens the about screen, one runs a version check, one shows and copies the
 * device identifiers, and one replaces the local database with data fetched from the server. Both
 * network paths build a ksoap2 request carrying StaticParam.MEID, IMSI and CERT_DATA and return
 * the reply as a string, or null on any error. The version check runs in CheckUpdateTask, whose
 * onPreExecute opens the shared progressDialog and whose onPostExecute closes it. The data update
 * runs on a plain thread and reports its outcome through handler, and any preference change
 * reloads StaticParam.
 */
package com.zenvilix.byoa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.entity.UpdateSoftwareDao;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 设置界面
 * 
 */

public class SetupActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Keys matched by onPreferenceTreeClick; each value must equal the key in the setupview
	 * resource exactly as written, including the spelling of the two update keys.
	 */
	private static final String SCREEN_PREFERENCE = "screen_preference";
	private static final String OTHER_ABOUT = "other_about";
	private static final String UPDATE = "upadte";
	private static final String UPDATE_DATA = "upadte_data";// 更新数据
	private static final String TEL_DATA = "tel_data";// tel
	/**
	 * Shared by the version check and the data update: each flow puts a new dialog here before its
	 * work starts and dismisses it when done, and onDestroy passes it to DialogUtil.release.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the most recently started version check so that onDestroy can release it together with
	 * the dialog.
	 */
	private CheckUpdateTask checkUpdateTask;
	/**
	 * Set in onCreate and read by dialog and task callbacks, all of which run after creation.
	 */
	private Context mContext;// 当前上下文

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入活动列表，便于统一退出
		ExitApplication.getInstance().addActivity(this); 
		addPreferencesFromResource(R.layout.setupview);
		// After this registration, onSharedPreferenceChanged runs whenever a value backing this
		// screen changes.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		// Release happens before the superclass teardown; either field may still be null if the
		// user never started a check or an update.
		DialogUtil.release(checkUpdateTask, progressDialog);
		super.onDestroy();
	}

	/**
	 * 设置字体大小
	 * 
	 * @param preference
	 */
	private void setLayoutResource(Preference preference) {
		if (preference instanceof PreferenceScreen) {
			PreferenceScreen ps = (PreferenceScreen) preference;
			ps.setLayoutResource(R.layout.preference_title);
			final int cnt = ps.getPreferenceCount();
			for (int i = 0; i < cnt; i++) {
				Preference p = (Preference) ps.getPreference(i);
				setLayoutResource(p);
			}
		} else if (preference instanceof PreferenceCategory) {
			PreferenceCategory pc = (PreferenceCategory) preference;
			pc.setLayoutResource(R.layout.preference_title);
			final int cnt = pc.getPreferenceCount();
			for (int i = 0; i < cnt; i++) {
				Preference p = (Preference) pc.getPreference(i);
				setLayoutResource(p);
			}
		} else {
			preference.setLayoutResource(R.layout.preference_title);
		}
	}

	/**
	 * 设置改变监听器
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change reloads all static settings, so StaticParam reflects what the user just
		// edited.
		StaticParam.InitialPrefs(getApplicationContext());
	}

	/**
	 * 点击事件
	 */
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// 手势密码
		if (preference.getKey() != null && preference.getKey().equals(SCREEN_PREFERENCE)) {
			// The key branches are separate ifs rather than else-ifs; because the keys are
			// distinct at most one fires, and every tap still reaches the superclass call at the
			// end.
			Intent intent = new Intent(this, SetupGustureActivity.class);
			startActivity(intent);
		}

		// 关于MCMS
		if (preference.getKey() != null && preference.getKey().equals(OTHER_ABOUT)) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
		// 版本检测
		if (preference.getKey() != null && preference.getKey().equals(UPDATE)) {
			// A new task is made on each tap because an AsyncTask can be executed only once;
			// overwriting the field means only the newest task reaches onDestroy.
			checkUpdateTask = new CheckUpdateTask();

			checkUpdateTask.execute();
		}
		// tel

		if (preference.getKey() != null && preference.getKey().equals(TEL_DATA)) {

			// mContext is this activity, which a dialog needs as its context.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("查看本机MEID和IMSI");
			builder.setMessage("机器标识号：" + StaticParam.MEID + "\n卡标识号：" + StaticParam.IMSI);
			builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// The copied text holds the same two values the dialog shows, so what is
					// pasted matches what was displayed.
					cm.setText("\n机器标识号：" + StaticParam.MEID + "\n卡标识号：" + StaticParam.IMSI);
					Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();

				}
			});

			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();
		}

		// 更新数据
		if (preference.getKey() != null && preference.getKey().equals(UPDATE_DATA)) {
			String about_update = "是否更新数据？"; 
			new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(R.string.prompt).setMessage(about_update).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The indeterminate, non-cancelable dialog is shown on the UI thread before
					// the worker starts, because the worker dismisses it and needs it to exist.
					progressDialog = ProgressDialog.show(SetupActivity.this, "请稍等...", "正在更新数据中...", true, false);

					// Network and database work blocks, so it runs on a separate thread and
					// returns its result to the UI thread through handler.
					new Thread(runnable).start();

				}
			}).show();
		}

		// Passing the tap to the superclass keeps its default handling, such as opening nested
		// preference screens.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	// 版本检测异步
	private class CheckUpdateTask extends AsyncTask<Void, Integer, String> {
		/**
		 * Runs UpdateSoftware off the UI thread, then turns the reply into one of three dialogs:
		 * offer a download, already latest, or load failure.
		 */
		public CheckUpdateTask() {
			super();
		}

		@Override
		protected String doInBackground(Void... params) {
			String update = null;
			try {
				update = UpdateSoftware(); // 调用Web服务进行请求
			} catch (Exception e) {
				// If an exception reaches this point, update stays null and onPostExecute reports
				// a load failure.
				Log.e("CheckUpdateTask:doInBackground()", e.toString());
			}
			return update;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String updateTmp) {
			// The reply is expected as a version code, then "@@", then a download address; for
			// example "42@@" followed by an address splits into two parts. A null reply, a reply
			// without "@@", or a first part that is not 1 to 10 digits goes to the failure dialog.
			String[] updateTmpAry = updateTmp == null ? null : updateTmp.split("@@");
			// The 1 to 10 digit check means Long.parseLong below cannot hit a format error, and
			// ten digits always fit in a long.
			if (updateTmpAry != null && updateTmpAry.length > 1 && updateTmpAry[0].matches("\\d{1,10}")) {
				// If the package lookup fails this stays 1, so any server version above 1 is then
				// offered as an update.
				int localVersion = 1;
				try {

					localVersion = SetupActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("AboutActivity-updateAPK()-1", "ex:" + e.toString());
				}
				// Kept in a field because the confirm button's listener reads it later, after this
				// method has returned.
				updateNewUrl = updateTmpAry[1];

				// Compares the int versionCode with a long, so server values beyond int range
				// still compare correctly; local 41 against "42" offers the download, while local
				// 42 against "42" reports the latest version.
				if (localVersion < Long.parseLong(updateTmpAry[0])) {

					String about_update = "发现软件已发布更新，build" + updateTmpAry[0] + "，是否下载？";
					new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher).setTitle(R.string.prompt).setMessage(about_update).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 打开新版本的下载地址
							Intent intent = new Intent();
							// NEW_TASK together with ACTION_VIEW and the parsed address passes the
							// download address to whichever installed app handles that kind of
							// address.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("android.intent.action.VIEW");
							Uri contentUrl = Uri.parse(updateNewUrl);
							intent.setData(contentUrl);
							startActivity(intent);

						}


					}).show();
				} else {
					new AlertDialog.Builder(mContext).setMessage("您所使用的已是最新版本。").setPositiveButton(R.string.confirm, null).show();
				}
			} else {
				new AlertDialog.Builder(mContext).setMessage("数据加载失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
			}

			// Runs on every path, after the result dialog is shown, and depends on onPreExecute
			// having set progressDialog.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible before the
			// request starts.
			progressDialog = ProgressDialog.show(mContext, "请稍等...", "版本号检测中...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 数据更新完成后的提示Handler
	 */
	Handler handler = new Handler() {
		// Created on the UI thread together with the activity, so messages from the worker are
		// handled there; what == 1 means success and any other value means failure.
		public void handleMessage(Message msg) {
			Toast toast = Toast.makeText(getApplicationContext(), msg.what == 1 ? "数据更新成功" : "数据更新失败", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	};

	/**
	 * 创建SynchronousData表的线程
	 */
	Runnable runnable = new Runnable() {
		// Fetches the sync XML, parses it, deletes the "bymoa" database and writes the parsed data
		// into a new one; success becomes true only if every step finishes without an exception.
		public void run() {
			String synDataXML = GetSyncData();
			boolean success = false;

			// A null reply and these four exact strings count as failure and skip parsing; any
			// other string goes to the parser.
			if (synDataXML != null && !synDataXML.equals("-1") && !synDataXML.equals("-17") && !synDataXML.equals("-18") && !synDataXML.equals("-19")) {
				try {
					// Parsing happens before the delete, so a parse exception leaves the existing
					// database as it was.
					SynDataObj synXMLContactBook = SynchronousData.PullParseXML(synDataXML);
					// Removing the whole database file before reopening it keeps old rows from
					// mixing with the new data.
					getApplicationContext().deleteDatabase("bymoa");
					DatabaseHelper dbHelper = new DatabaseHelper(SetupActivity.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					try {
						dbHelper.WriteSynData(db, synXMLContactBook);// 写入数据
					} finally {
						db.close();
					}
					success = true;
				} catch (Exception e) {
					progressDialog.dismiss();
					Log.e("StartupActivity", "解析、插入数据失败..." + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			// Dismissal and the result message happen on every path; the message goes through
			// handler because the Toast has to be shown from the UI thread.
			progressDialog.dismiss();
			Message m = new Message();
			m.what = success ? 1 : 0;
			handler.sendMessage(m);

		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 获得同步数据的XMl
	 * 
	 * @return
	 */
	public String GetSyncData() {
		// Calls the mSyncData SOAP operation and returns the reply cast to String; a null reply or
		// any exception, including a failed cast, gives null.
		String result = null;

		SoapObject request = new SoapObject(SoapParam.targetNS, "mSyncData");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpSE = new HttpTransportSE(SoapParam.url);
		try {
			// The SOAP action is the target namespace with the operation name appended directly,
			// so targetNS must already end with any separator the server expects.
			httpSE.call(SoapParam.targetNS + "mSyncData", envelope);

			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}

		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return result;

	}

	/**
	 * Written by onPostExecute before the update dialog appears and read by that dialog's confirm
	 * button.
	 */
	String updateNewUrl = "";

	/**
	 * 检测软件。
	 */
	private String UpdateSoftware() {
		// Builds the same request as GetSyncData but for mUpdateSoftware, and returns the raw
		// reply that onPostExecute parses, or null on any error.
		String result = null;
		UpdateSoftwareDao updateSoftwareDao = new UpdateSoftwareDao();
		SoapObject request = new SoapObject(SoapParam.targetNS, "mUpdateSoftware");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpSE = new HttpTransportSE(SoapParam.url);
		try {
			httpSE.call(SoapParam.targetNS + "mUpdateSoftware", envelope);
			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}
		} catch (Exception e) {
			Log.e("AboutActivity--UpdateSoftware()--", "ex:" + e.toString());
		}

		return result;
	}

}
