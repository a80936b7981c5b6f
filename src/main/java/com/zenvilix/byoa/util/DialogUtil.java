package com.zenvilix.byoa.util;

import android.app.AlertDialog;
import android.content.Context;

import com.zenvilix.byoa.R;

public class DialogUtil {
	/** A message with one OK button. */
	public static void showDig(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.confirm, null).show();
	}
}
