package com.zenvilix.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;

import java.util.List;

public class CommFunc {
	private static final String KEY_FORGROUND = "app_forground";

	public static boolean BackgroundServiceIsStart(List<RunningServiceInfo> services, String className) {
		for (RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the app was last seen in the foreground; false after login or going to the background. */
	public static boolean getAppForground(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FORGROUND, false);
	}

	public static void setAppForground(Context context, boolean forground) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FORGROUND, forground).commit();
	}

	/** Whether this app's process is the one the user sees. */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo p : processes) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** Full-width characters to half-width. */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** The text of an HTML body, as a plain String. */
	public static String parseHtml(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString();
	}
}
