/*
 * Shows the attachment list of one mail, downloads an attachment to local storage and then opens
 * it. onCreate reads the mail ID from the launching intent's extras and runs LoadDataTask, which
 * makes the mGetMailAttach SOAP call off the UI thread, parses the XML reply and fills the list
 * the adapter shows. downFile picks the target file, posts a progress notification and starts a
 * downRunnable thread. That thread streams strURL through downloadFile, which updates the same
 * notification, and then posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to downHandler. The handler
 * finishes the notification on the UI thread and either opens the file or warns the user. Because
 * these steps share the download fields, downFile must run before the thread and the handler read
 * them.
 */
package com.zenvilix.byoa.mail;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.MailAttachmentDao;
import com.zenvilix.byoa.xml.GetMailAttachXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.OpenCustom;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MailAttachmentTab extends BaseGustureActivity {
	private Context _context;
	ListView attachListView;
	MailAttachAdapter attachAdapter;
	private String mailID;

	// 下载附件
	private static final int DOWNLOAD_COMPLETE = 0;
	/**
	 * downHandler handles any msg.what other than DOWNLOAD_COMPLETE the same way as this failure
	 * code.
	 */
	private static final int DOWNLOAD_FAIL = 1;
	/**
	 * A single notification ID makes the start, progress, finish and failure updates all replace
	 * one notification entry.
	 */
	private static final int NOTIFY_DOWN_ID = 1;
	/** 附件下载主目录 */
	private String downDir = "bymoa/mail";
	/** 附件下载错误提示信息 */
	private String downErrorMsg = "";
	/** 文件保存的完整路径 */
	private File downFullDir = null;
	/**
	 * Both are set by downFile and then read by the worker thread and downHandler, so they hold
	 * only the most recent download target.
	 */
	private File downFullFile = null;

	/**
	 * onCreate hands this same instance to the adapter, so LoadDataTask refills it in place rather
	 * than replacing it.
	 */
	private List<MailAttachmentDao> attachList = new ArrayList<MailAttachmentDao>();

	/**
	 * Built during activity construction on the main thread, so messages from the worker are
	 * handled on the UI thread.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//下载完成
			if (msg.what == DOWNLOAD_COMPLETE) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The MIME type taken from the file lets the view intent pick an app
					// registered for that type.
					String type = OpenCustom.getMIMEType(downFullFile);
					intent.setDataAndType(Uri.fromFile(downFullFile), type);
					// The same view intent becomes the notification's click target, so tapping the
					// finished notification opens the file again.
					downPendingIntent = PendingIntent.getActivity(
							getBaseContext().getApplicationContext(), 0, intent,
							0);
					// Hiding the progress block and replacing the text turns the progress
					// notification into a finished one.
					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(
							R.id.update_notification_progressblock,
							View.GONE);
					downNotification.contentView.setTextViewText(
							R.id.update_notification_progresstext, "点击打开！");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
					// 直接打开
					getBaseContext().startActivity(intent);
				} catch (Exception e) {
					// Reached when starting the viewer throws; the notification was already
					// updated because notify runs before startActivity.
					new AlertDialog.Builder(MailAttachmentTab.this)
							.setTitle("提示")
							.setMessage(
									"打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
							.setPositiveButton("确定", null).show();
				}
			} else {//下载失败
				downNotification.contentView.setViewVisibility(
						R.id.update_notification_progressblock, View.GONE);
				// downErrorMsg is empty for a zero-byte download and holds the exception text
				// otherwise.
				downNotification.contentView.setTextViewText(
						R.id.update_notification_progresstext, "下载失败！"
								+ downErrorMsg);
				downNotificationManager.notify(NOTIFY_DOWN_ID,
						downNotification);
				new AlertDialog.Builder(MailAttachmentTab.this).setTitle("警告")
						.setMessage("请检查网络连接，附件下载失败。")
						.setPositiveButton("确定", null).show();
			}
		}
	};
	private Intent downIntent = null;
	private String downName = "";// 文件名
	private Notification downNotification = null;
	private NotificationManager downNotificationManager = null;
	private PendingIntent downPendingIntent = null;
	/**
	 * Set on the UI thread before the worker starts and cleared by the worker thread. It only
	 * stops a second thread from starting.
	 */
	private volatile boolean is_downing = false;
	// 下载附件

	private ProgressDialog progressDialog = null;

	String title;
	String pubDept;

	int scrollHeight = 0;
	/**
	 * Defaults to SoapParam.attachDown; downRunnable reads it when the thread runs, not when
	 * downFile is called.
	 */
	public String strURL = SoapParam.attachDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前activity加入应用程序Application容器
		ExitApplication.getInstance().addActivity(this);
		_context = this;
		setContentView(R.layout.doc_attachment_list);
		attachListView = (ListView) findViewById(R.id.lv_attachment);
		attachAdapter = new MailAttachAdapter(_context, attachList);
		attachListView.setAdapter(attachAdapter);

		// The launching intent must carry extras with a mailID string; without extras, getExtras
		// returns null and this line throws.
		Bundle bundle = getIntent().getExtras();
		this.mailID = bundle.getString("mailID");

		LoadDataTask task = new LoadDataTask();
		task.execute();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Calls the mGetMailAttach web method with the device identifiers, the certificate data and
	 * the current mailID, and returns the reply as a string. It returns null when the call throws,
	 * including on a socket timeout, or when the response is null; failures are only logged. It
	 * blocks on the network, so it is called from LoadDataTask's background thread.
	 */
	private String getMailAttach() {

		String strResult = null;
		SoapObject rpc = new SoapObject(SoapParam.targetNS, "mGetMailAttach");

		rpc.addProperty("meid", StaticParam.MEID);
		rpc.addProperty("imsi", StaticParam.IMSI);
		rpc.addProperty("cert", StaticParam.CERT_DATA);
		rpc.addProperty("mailID", mailID);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		soapEnvelope.dotNet = SoapParam.dotNet;
		soapEnvelope.setOutputSoapObject(rpc);

		HttpTransportSE httpTransportSE = new HttpTransportSE(SoapParam.url);

		try {
			// The SOAPAction is the namespace with the method name appended.
			httpTransportSE.call(SoapParam.targetNS + "mGetMailAttach",
					soapEnvelope);
			if (soapEnvelope.getResponse() != null)
				strResult = (String) soapEnvelope.getResponse();
			if (strResult != null)
				return strResult.toString();
		} catch (SocketTimeoutException e) {
			Log.e(toString(), e.toString());
		} catch (Exception e) {
			Log.e(toString(), e.toString());
		}
		return null;
	}

	/**
	 * Loads the attachment metadata: a progress dialog first, then the SOAP call and parse in the
	 * background, then a list refresh or an error dialog.
	 */
	private class LoadDataTask extends
			AsyncTask<Void, Integer, List<MailAttachmentDao>> {

		@Override
		protected List<MailAttachmentDao> doInBackground(Void[] params) {
			List<MailAttachmentDao> madList = null;
			try {
				String result = getMailAttach();
				// A null result from getMailAttach is passed to the parser as is; any exception
				// leaves madList null, which onPostExecute treats as a failure.
				madList = GetMailAttachXml.PullParseXML(result);
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
			return madList;
		}

		@Override
		protected void onPostExecute(List<MailAttachmentDao> madList) {
			// An empty list is handled like a failed load, so a mail with no attachments also
			// shows the error dialog.
			if (null != madList && madList.size() > 0) {
				// 如果加载成功
				attachList.clear();
				// Copies into attachList instead of assigning a new list, because the adapter
				// holds that instance.
				for (int i = 0; i < madList.size(); i++) {
					MailAttachmentDao _temp = madList.get(i);
					attachList.add(_temp);
				}
				attachAdapter.notifyDataSetChanged();
			} else {
				// 如果加载失败
				new AlertDialog.Builder(_context).setMessage(
						"加载附件信息失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":onCreate()", "加载附件信息失败，请确保网络、服务正常！");
			}
			// progressDialog was set in onPreExecute, which runs before this on the UI thread.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(_context, "请稍等...",
					"正在加载附件信息...", true, true);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			Toast.makeText(_context, values[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 下载文件线程段开始
	public void downFile() {
		// Sets up the target file and the notification. If a file with the same name already
		// exists in the folder, it is opened instead of being downloaded again.
		downNotificationManager = (NotificationManager)getBaseContext().getSystemService(NOTIFICATION_SERVICE);
		// 定义一个Notification
		downNotification = new Notification();
		// Saves under bymoa/mail on external storage when that is mounted, and otherwise in the
		// app's internal files folder.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {// 设备上是否有SD存储卡
			downFullDir = new File(Environment.getExternalStorageDirectory(), downDir);
		} else {
			downFullDir = getBaseContext().getFilesDir();
		}
		downFullFile = new File(downFullDir.getPath(), downName);
		if (downFullFile.exists()) {
			try {
				OpenCustom.openFile(getBaseContext(), downFullFile);
			} catch (Exception e) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"打开失败，请确保手机已下载 安装打开 附件关联类型 的相关软件")
						.setPositiveButton("确定", null).show();
			}

		} else {
			String chmod = "chmod +x " + downFullFile.getPath();
			try {
				Runtime.getRuntime().exec(chmod);
			} catch (IOException e) {
				Log.e(toString(), e.toString());
			}

			// Until the download ends, tapping the notification returns to this activity.
			downIntent = new Intent(getBaseContext(), MailAttachmentTab.class);
			downPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downIntent,0);
			// 设置通知图标
			downNotification.icon = R.drawable.notify_tips;// 图标
			downNotification.tickerText = "开始邮件附件的下载任务";// 内容
			// 设置PendingIntent对象
			downNotification.contentIntent = downPendingIntent;
			// 自定义显示view
			RemoteViews downContentView = new RemoteViews(getBaseContext()
					.getApplicationContext().getPackageName(),
					R.layout.down_notification);
			// The bar starts at 0 of 100; downloadFile moves it forward in steps.
			downContentView.setProgressBar(
					R.id.update_notification_progressbar, 100, 0, false);
			downContentView.setTextViewText(
					R.id.update_notification_progresstext, "0%");
			downNotification.contentView = downContentView;
			downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
			// The notification is posted even when a download is already running; only a second
			// thread is skipped.
			if (!is_downing) {
				is_downing = true;
				new Thread(new downRunnable()).start();// 启动新线程
			}
		}
	}

	/**
	 * Worker body: creates the folder and file, downloads, and sends exactly one message to
	 * downHandler.
	 */
	class downRunnable implements Runnable {
		/**
		 * Obtained when downFile builds the runnable on the UI thread; what starts as
		 * DOWNLOAD_COMPLETE and is switched to DOWNLOAD_FAIL on failure.
		 */
		Message message = downHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			is_downing = true;
			try {
				if (!downFullDir.exists()) {
					downFullDir.mkdirs();
				}
				// createNewFile does nothing if the file already exists; downloadFile then
				// overwrites it, since the stream is opened with append set to false.
				downFullFile.createNewFile();

				Log.i(toString(), strURL);
				long downloadSize = downloadFile(strURL, downFullFile);
				// A body of zero bytes is reported as a failure.
				if (downloadSize > 0) {
					// 下载成功
					downHandler.sendMessage(message);

				} else {
					// The empty file is removed so that a later downFile call does not find it and
					// try to open it.
					downFullFile.delete();
					message.what = DOWNLOAD_FAIL;
					downErrorMsg = "";
					downHandler.sendMessage(message);
				}
				// Cleared after the message is sent, so a new downFile call can start another
				// thread.
				is_downing = false;
			} catch (Exception e) {
				Log.e(toString(), e.toString());
				// Any exception, including the 404 thrown by downloadFile, deletes the partial
				// file and passes the exception text to the failure notification.
				downFullFile.delete();
				message.what = DOWNLOAD_FAIL;
				downErrorMsg = e.toString();
				is_downing = false;
				downHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Streams strURL into saveFile in 4 KB reads and returns the number of bytes written. It
	 * updates the shared notification as it goes, so downFile must have set downNotification
	 * first. It throws on a 404 or any I/O error, and the finally block closes the connection and
	 * both streams in every case.
	 */
	public long downloadFile(String strURL, File saveFile) throws Exception {
		// 创建一个URL对象
		URL url = new URL(strURL);
		// 创建一个HTTP连接
		HttpURLConnection urlConn = null;
		// 获得数据输入流
		InputStream is = null;
		FileOutputStream fos = null;
		// 每次读取的字节长度
		int len = 0;
		// 已下载的字节大小
		long totalSize = 0;
		// 整个文件总大小
		int contentLength = 0;
		int perCountM=0;// 已更新到的进度百分比
		try {
			// 打开连接
			urlConn = (HttpURLConnection) url.openConnection();
			// 设置User-Agent
			urlConn.setRequestProperty("User-Agent", "PacificHttpClient");
			// 设置断点续传的开始位置
			if (totalSize > 0) {
				urlConn.setRequestProperty("RANGE", "bytes=" + totalSize + "-");
			}
			// 设置连接超时时间
			urlConn.setConnectTimeout(10 * 1000);
			// 设置读取超时时间
			urlConn.setReadTimeout(20 * 1000);
			// 得到文件大小
			contentLength = urlConn.getContentLength();
			// A 404 becomes an exception before any byte is written. A contentLength of -1
			// (unknown size) later turns off the progress updates.
			if (urlConn.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			// 得到输入流
			is = urlConn.getInputStream();
			// 获得输出流
			fos = new FileOutputStream(saveFile, false);
			// 每次读取4096字节
			byte buf[] = new byte[1024 * 4];
			// 开始循环读取,同时更新进度条
			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
				totalSize += len;
				// The first chunk always updates. Later updates need the percent to exceed
				// perCountM + 5, and perCountM rises by 5 each time. Example: with contentLength
				// 100000, after 4096 bytes it shows 4% and perCountM becomes 5. The next update
				// waits for 11%, after which perCountM is 10 and the next waits for 16%.
				if( contentLength > 0 && ((perCountM==0)||((int) (totalSize * 100 / contentLength)-5>perCountM))){// 每下载5%更新一次进度条
					perCountM+=5;
					downNotification.contentView.setProgressBar(
							R.id.update_notification_progressbar, 100,
							(int) (totalSize * 100 / contentLength), false);
					downNotification.contentView.setTextViewText(
							R.id.update_notification_progresstext,
							(int) (totalSize * 100 / contentLength) + "%");
					downNotificationManager.notify(NOTIFY_DOWN_ID,
							downNotification);
				}
			}
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
		// Returns 0 when the body is empty, which downRunnable reports as a failure.
		return totalSize;
	}
}
