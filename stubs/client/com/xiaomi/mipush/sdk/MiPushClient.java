/*
 * Stand-in for Xiaomi push's MiPushClient (not served by any registry): keeps the alias that the
 * app binds and calls out to nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	private static String alias;

	public static void setAlias(Context context, String alias, String category) {
		MiPushClient.alias = alias;
	}

	public static void unsetAlias(Context context, String alias, String category) {
		if (alias != null && alias.equals(MiPushClient.alias)) {
			MiPushClient.alias = null;
		}
	}
}
