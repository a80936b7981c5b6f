/*
 * Stand-in for MobSDK (ShareSDK's base, not served by any registry): nothing to set up, since
 * OnekeyShare's stand-in uses Android's share sheet.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
	public static void init(Context context, String appKey, String appSecret) {
	}
}
