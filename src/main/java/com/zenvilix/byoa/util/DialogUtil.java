package com.zenvilix.byoa.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenvilix.byoa.R;

public class DialogUtil {
	/** A message with one OK button. */
	public static void showDig(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.confirm, null).show();
	}

	/** Cancels a screen's load that is still running and closes its dialog, when the screen goes. */
	public static void release(AsyncTask<?, ?, ?> task, Dialog dialog) {
		if (task != null)
			task.cancel(false);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
