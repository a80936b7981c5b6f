/*
 * Reloads StaticParam from the stored preferences on every broadcast it receives, and on boot
 * completion starts BackgroundService if the autorun setting is on.
 */
package com.zenvilix.byoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvilix.common.StaticParam;

/**
 * 有关系统相关的状态接收器，如开机启动完成事件等
 * 
 */


public class StartupReceiver extends BroadcastReceiver {
	static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("StartupReceiver", "intent=" + intent);
		//读取参数
		StaticParam.InitialPrefs(context);
		// The settings are loaded first because the autorun check below reads SETUP_AUTORUN from
		// StaticParam.
		if (intent.getAction().equals(BOOT_COMPLETED)) {
			if(StaticParam.SETUP_AUTORUN==true){
				Log.d("StartupReceiver", "LogStaticParam.SETUP_AUTORUN="+StaticParam.SETUP_AUTORUN);
				//开机启动服务
				Intent i = new Intent(context, BackgroundService.class);
				context.startService(i);
			}
		}
	}
}
