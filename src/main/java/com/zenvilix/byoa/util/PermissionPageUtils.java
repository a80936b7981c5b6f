package com.zenvilix.byoa.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the system page where the user lets this app draw over other apps. */
public class PermissionPageUtils {
	private final Context context;

	public PermissionPageUtils(Context context) {
		this.context = context;
	}

	/** The overlay-permission page of this app; where the system has none, the app's details page. */
	public void jumpPermissionPage() {
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		try {
			context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
