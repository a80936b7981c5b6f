/*
 * Lists a mail's attachments and downloads the one the user picks, then opens it. Tapping a row's
 * title or its button asks the user to confirm data usage. Confirming sets strURL and downName for
 * that attachment and calls downFile, which picks the target folder, posts a progress notification
 * and starts a downRunnable worker. The worker writes the file through downloadFile, which updates
 * that notification as bytes arrive, and posts the outcome to downHandler. downHandler then turns
 * the notification into a tap-to-open entry and opens the file, or reports the failure. The
 * adapter's fields carry the current file, notification and error text between these steps.
 */
package com.zenvilix.byoa.mail;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.MailAttachmentDao;
import com.zenvilix.common.OpenCustom;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MailAttachAdapter extends BaseAdapter {

	private Context context;
	private List<MailAttachmentDao> attachList = null;

	/**
	 * Folder under external storage, used when storage is mounted; otherwise the file goes to the
	 * app's private files directory.
	 */
	private String downDir = "bymoa/mailattach";

	private final static int DOWNLOAD_COMPLETE = 0;
	private final static int DOWNLOAD_FAIL = 1;

	private String downErrorMsg = "";
	private File downFullDir = null;
	private File downFullFile = null;

	/**
	 * Created with the adapter, so it runs on the thread that built the adapter and may show
	 * dialogs and start activities; msg.what separates a finished download from a failed one.
	 */
	private Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_COMPLETE) {
				try {
					// Builds a viewer intent for the downloaded file and attaches it to the
					// notification so a tap opens the file; it is also started at once.
					Intent mailIntent = new Intent(Intent.ACTION_VIEW);
                    mailIntent.setAction(android.content.Intent.ACTION_VIEW);  
                    mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					String mimeType = OpenCustom.getMIMEType(downFullFile);
					mailIntent.setDataAndType(Uri.fromFile(downFullFile),
							mimeType);
					downPendingIntent = PendingIntent.getActivity(
							context.getApplicationContext(), 0, mailIntent, 0);

					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(
							R.id.update_notification_progressblock,
							View.GONE);
					downNotification.contentView.setTextViewText(
							R.id.update_notification_progresstext, "点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
					
					context.startActivity(mailIntent);
				} catch (Exception e) {
					// Any failure here, such as no installed app handling the file's MIME type,
					// ends in a dialog rather than a crash.
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
							.setPositiveButton("确定", null).show();
				}
			} else {
				downNotification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				// downErrorMsg is empty for a zero-byte download and holds the exception text when
				// the worker threw.
				downNotification.contentView.setTextViewText(
						R.id.update_notification_progresstext, "下载失败！"
								+ downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
				new AlertDialog.Builder(context).setTitle("警告")
						.setMessage("请检查网络连接，附件下载失败。").setPositiveButton("确定", null)
						.show();
			}
		}
	};
	private Intent downIntent = null;
	private String downName = "";
	private Notification downNotification = null;
	private NotificationManager downNotificationManager = null;
	private PendingIntent downPendingIntent = null;
	/**
	 * Set when downFile starts a worker thread and cleared by that thread. While it is true,
	 * downFile returns without touching the running download.
	 */
	private volatile boolean is_downing = false;
	/**
	 * Every notify call uses this one id, so the start, progress and result states all update a
	 * single notification.
	 */
	private final static int NOTIFY_DOWN_ID = 1;
	private ProgressDialog progressDialog = null;

	int scrollHeight = 0;
	/**
	 * Read by the next downRunnable; the click handlers overwrite it with the mail attachment URL
	 * before calling downFile.
	 */
	public String strURL = SoapParam.attachDown;
	String title;
	String pubDept;

	// 根据传入的值进行初始化
	public MailAttachAdapter(Context context, List<MailAttachmentDao> attachList) {
		this.context = context;
		this.attachList = attachList;
	}

	@Override
	public int getCount() {
		return this.attachList.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return this.attachList.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MailAttachmentDao _dad = attachList.get(position);
		View localView = LayoutInflater.from(this.context).inflate(
				R.layout.doc_attachment_item, null);
		TextView tv = (TextView) localView.findViewById(R.id.tv_attach_title);
		tv.setText(_dad.getAttachtitle());
		TextView tv2 = (TextView) localView.findViewById(R.id.tv_attach_name);
		tv2.setText(_dad.getAttachname());
		ImageButton ib = (ImageButton) localView
				.findViewById(R.id.iv_attachment);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.prompt)
						.setMessage(R.string.data_usage)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
										// The URL carries the part of PORT_ID before the first
										// "@@" as portid, plus the attachment id; downName keeps
										// the text after the last '/' of the attachment name, or
										// the whole name when it has none.
										strURL = SoapParam.attachDownMail + "?portid="
										 + StaticParam.PORT_ID.split("@@")[0] + "&attachid="
										 + _dad.getAttachid();

										downName = _dad
												.getAttachname()
												.substring(
														_dad.getAttachname()
																.lastIndexOf(
																		'/') + 1);
										downFile();
									}
								}).show();
			}
		});

		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.prompt)
						.setMessage(R.string.data_usage)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
										// Same action as the button handler above, so the title
										// text and the icon start identical downloads.
										strURL = SoapParam.attachDownMail + "?portid="
										 + StaticParam.PORT_ID.split("@@")[0] + "&attachid="
										 + _dad.getAttachid();

										downName = _dad
												.getAttachname()
												.substring(
														_dad.getAttachname()
																.lastIndexOf(
																		'/') + 1);
										downFile();
									}
								}).show();
			}
		});

		return localView;
	}

	/**
	 * Call only after strURL and downName are set, because the file path and the worker's URL are
	 * taken from them here.
	 */
	public void downFile() {

		if (is_downing) {
			return;
		}

		downNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		downNotification = new Notification();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downFullDir = new File(Environment.getExternalStorageDirectory(),
					downDir);
		} else {
			downFullDir = context.getFilesDir();
		}

		downFullFile = new File(downFullDir.getPath(), downName);

		// Runs chmod on the target path; an error is only logged and the download goes on.
		String[] cmd = { "chmod", "+x", downFullFile.getPath() };
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
		} catch (IOException e) {
			Log.e(this.toString(), e.toString());
		} catch (InterruptedException e) {
			Log.e(this.toString(), e.toString());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		// Until the download ends, tapping the notification opens MailAttachmentTab.
		downIntent = new Intent(this.context, MailAttachmentTab.class);
		
		downPendingIntent = PendingIntent.getActivity(this.context, 0,
				this.downIntent, 0);

		downNotification.icon = R.drawable.notify_tips;
		downNotification.tickerText = "开始邮件附件的下载任务";
		downNotification.contentIntent = downPendingIntent;

		RemoteViews contentView = new RemoteViews(context
				.getApplicationContext().getPackageName(),
				R.layout.down_notification);
		contentView.setProgressBar(R.id.update_notification_progressbar, 100,
				0, false);
		contentView.setTextViewText(R.id.update_notification_progresstext, "0%");

		downNotification.contentView = contentView;
		downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

		if (!is_downing) {
			Thread thread = new Thread(new downRunnable());
			is_downing = true;
			thread.start();
		}
	}

	// 下载文件
	public long downloadFile(String strURL, File strPath) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(strURL);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			if (currentSize > 0) {
				httpConnection
						.setRequestProperty("RANGE", "bytes=" + currentSize
								+ "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the length is unknown, and then no progress is
			// shown.
			updateTotalSize = httpConnection.getContentLength();

			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}

			is = httpConnection.getInputStream();
			fos = new FileOutputStream(strPath, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加超过5才通知一次
				if (updateTotalSize > 0 && (downloadCount == 0
						|| (int) (totalSize * 100 / updateTotalSize)
								- downloadCount > 5)) {
					downloadCount += 5;
					downNotification.contentView.setProgressBar(
							R.id.update_notification_progressbar, 100,
							(int) (totalSize * 100 / updateTotalSize), false);
					downNotification.contentView
							.setTextViewText(
									R.id.update_notification_progresstext,
									(int) (totalSize * 100 / updateTotalSize)
											+ "%");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
				}
			}
		} finally {
			// The connection and streams close even when the status check or a read throws, so the
			// exception reaches the worker with the file released.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		return totalSize;
	}

	/**
	 * Field initialisers run when downFile creates the runnable, so the message and URL are
	 * captured then; a later change to strURL does not affect this download.
	 */
	class downRunnable implements Runnable {
		Message message = downHandler.obtainMessage();
		String downUrl = strURL;

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			is_downing = true;
			try {
				if (!downFullDir.exists()) {
					downFullDir.mkdirs();
				}

				// createNewFile does nothing when the file already exists; downloadFile overwrites
				// it anyway.
				downFullFile.createNewFile();

				Log.i(this.toString(), downUrl);

				// A zero-byte download is reported as a failure.
				if (downloadFile(downUrl, downFullFile) > 0) {
					downHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					downErrorMsg = "";
					downHandler.sendMessage(message);
				}

				is_downing = false;

			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
				is_downing = false;
				message.what = DOWNLOAD_FAIL;
				// The exception text becomes part of the failed notification's message.
				downErrorMsg = e.toString();
				downHandler.sendMessage(message);
			}
		}
	}
}
