/*
 * Shows the gesture password settings: one entry opens SetPasswordActivity, and unchecking the
 * gesture switch clears the stored gesture through LocusPassWordView. When the screen finishes,
 * the switch and the stored password are brought into agreement, and then a background thread
 * sends the current password to the server's mSaveGusturePwd operation. saveHandler receives the
 * outcome on the UI thread and, on success, copies the stored password into
 * StaticParam.GUSTURE_PASSWORD. The switch state is read from the default shared preferences under
 * the literal key screen_preference_gusture.
 */
package com.zenvilix.byoa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.zenvilix.byoa.gusture.LocusPassWordView;
import com.zenvilix.byoa.gusture.SetPasswordActivity;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 设置界面
 */
public class SetupGustureActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Key of the entry that opens the password drawing screen; the switch itself uses the literal
	 * "screen_preference_gusture".
	 */
	private static final String SCREEN_PREFERENCE_GUSTURE_KEY = "screen_preference_gusture_key";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		addPreferencesFromResource(R.layout.setupview_gusture);// 手势密码
	}

	/**
	 * 设置字体大小
	 * 
	 * @param preference
	 */
	private void setLayoutResource(Preference preference) {
		// Applies the preference_title layout to every screen, category and leaf in the tree,
		// recursing through containers in index order.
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
	}

	/**
	 * 点击事件
	 */
	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		// 手势设置
		if (preference.getKey() != null && preference.getKey().equals(SCREEN_PREFERENCE_GUSTURE_KEY)) {
			Intent intent = new Intent(this, SetPasswordActivity.class);
			// The extra name "setGusture" must match the name SetPasswordActivity reads.
			intent.putExtra("setGusture", true);
			startActivity(intent);
		}

		// 手势密码开关，当为UNCHECK时，清空手势密码
		if (preference.getKey() != null && preference.getKey().equals("screen_preference_gusture")) {

			// A checkbox preference stores its toggled value before this tree click handler runs,
			// so reading it back gives the state after the tap.
			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean gusture_check = sharedpreferences.getBoolean("screen_preference_gusture", false);

			// UNCHECK状态时，将资料全部放空
			if (gusture_check == false) {
				// A view instance is created only to reach the password store; resetting to an
				// empty string clears the saved gesture.
				LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
				lpwv.resetPassWord("");
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void finish() {
		// Runs before the superclass finish so the switch and the password agree: with the switch
		// off the password is cleared, and with the switch on but no password set, the switch is
		// turned back off.
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean gusture_check = sharedpreferences.getBoolean("screen_preference_gusture", false);
		LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
		if (gusture_check == false) {
			lpwv.resetPassWord("");
		} else {
			String gusturePwd = lpwv.getPassword();
			//如果是选中手势开启按钮时，没有设置密码，则默认为关闭手势开关
			if (gusturePwd.equals("")) {
				// commit writes synchronously, so the corrected value is stored before the upload
				// thread starts.
				sharedpreferences.edit().putBoolean("screen_preference_gusture", false).commit();
			}
		}
		// The upload runs on its own thread and can outlive this activity; saveHandler, created on
		// the UI thread, receives the result.
		Thread saveGusturePwThr = new Thread(new saveRunnable());
		saveGusturePwThr.start();
		super.finish();
	}

	public class saveRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed, which happens on the UI thread
		 * in finish, and is then sent once from run.
		 */
		Message message = saveHandler.obtainMessage();

		@Override
		public void run() {
			try {
				// what = 0 is set first and becomes 1 only if saveGusturePwd throws, so a call
				// that returns normally counts as success whatever the server replies.
				message.what = 0;
				saveGusturePwd();
			} catch (Exception e) {
				message.what = 1;
				Log.e(this.toString(), e.toString());
			}
			saveHandler.sendMessage(message);
		}
	}

	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the locally stored password is copied into StaticParam, so readers of
			// that field see the value that was just uploaded.
			if (msg.what == 0) {
				Log.i(this.toString(), "手势密码设置信息同步到服务器端成功");
				LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
				StaticParam.GUSTURE_PASSWORD = lpwv.getPassword();
			}	
			if (msg.what == 1) {
				Log.e(this.toString(), "手势密码设置信息同步到服务器端失败");
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 保存手势密码到服务器端。
	 * 
	 * @throws Exception
	 */
	private String saveGusturePwd() throws Exception {
		// Sends the current stored password along with the device identifiers; unlike the calls in
		// SetupActivity, network and SOAP exceptions are passed up to saveRunnable, which turns
		// them into what = 1.
		String result = null;
		LocusPassWordView lpwv = new LocusPassWordView(getApplicationContext());
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSaveGusturePwd");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("newGusturePwd", lpwv.getPassword());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpSE = new HttpTransportSE(SoapParam.url);

		// This call blocks until the server replies, so it must run off the UI thread.
		httpSE.call(SoapParam.targetNS + "mSaveGusturePwd", envelope);
		if (envelope.getResponse() != null) {
			result = (String) envelope.getResponse();
		}
		return result;

	}

}
