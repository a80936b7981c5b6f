/*
 * Shows a settings screen with two entries, each of which opens a download address for an APK file
 * on the server named by StaticParam.SETUP_NETADDRESS. onPreferenceTreeClick matches the tapped
 * key, builds an http address from that server address plus a fixed file path under /update/, and
 * passes it to the system with ACTION_VIEW. Every tap, matched or not, then goes to the superclass
 * handler.
 */
package com.zenvilix.byoa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.StaticParam;

/**
 * 设置界面
 */

public class SoftActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String SCREEN_PREFERENCE = "screen_preference";
	/**
	 * These values must match the entry keys in the softview resource exactly.
	 */
	private static final String WPS = "wps";//wps
	private static final String CEBX = "cebx";//cebx
	private ProgressDialog progressDialog = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入活动列表，便于统一退出
		ExitApplication.getInstance().addActivity(this); 
		addPreferencesFromResource(R.layout.softview);
	}

	/**
	 * 设置字体大小
	 * 
	 * @param preference
	 */
	private void setLayoutResource(Preference preference) {
		// Recursively gives the preference_title layout to each screen, category and leaf,
		// processing containers before their children.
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

		// WPS
		
		if (preference.getKey() != null && preference.getKey().equals(WPS)) {
			Intent wpsIntent = new Intent();
			// NEW_TASK lets the app that handles the address open in its own task.
			wpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wpsIntent.setAction("android.intent.action.VIEW");
			// The stored address is placed between the http scheme and the fixed path, so it must
			// hold just a host and an optional port, with no scheme and no trailing slash.
			Uri wpsUri = Uri.parse("http://"+StaticParam.SETUP_NETADDRESS+"/update/wps.apk");
			wpsIntent.setData(wpsUri);
			SoftActivity.this.startActivity(wpsIntent);
		}
		//CEBX
		if (preference.getKey() != null && preference.getKey().equals(CEBX)) {
			Intent cebxIntent = new Intent();
			cebxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cebxIntent.setAction("android.intent.action.VIEW");
			// Built the same way as the first entry; only the file name differs.
			Uri cebxUri = Uri.parse("http://"+StaticParam.SETUP_NETADDRESS+"/update/apabi.apk");
			cebxIntent.setData(cebxUri);
			SoftActivity.this.startActivity(cebxIntent);
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
