/*
 * Shows one document passed in through the launching intent's extras and lets the user act on it:
 * send a reading opinion to chosen recipients, toggle its favorite state, or download the original
 * file. Remote calls are ksoap2 SOAP requests to SoapParam.url that carry the device identifiers
 * from StaticParam. The opinion is sent from an AsyncTask behind a progress dialog. Favorite and
 * download run on plain threads that post a Message to a Handler, which updates the UI on the main
 * thread. Recipients come back from a person-list screen through onActivityResult into _uids,
 * which setDocYbyj later sends. The download streams into a per-document file and shows its
 * progress in a notification; when done, that notification opens the file in a viewer app.
 */
package com.zenvilix.byoa.document;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.util.DialogUtil;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.OpenCustom;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;
import com.zenvilix.custom.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DocViewTab extends BaseGustureActivity {
	TextView tv_name;
	int bodyHeight = 0;

	private List<String> bmksList;
	private String _deptName;
	EditText et_ybyj;
	RadioGroup mRg;
	/**
	 * dbType decides which input sections onCreate hides ("3" and "4"), and setDocYbyj sends it
	 * unchanged.
	 */
	String title, docNO, pubDept, docuID, docuCode, dbType;
	String _uids;
	/**
	 * Reading type sent as mYblx: 1 or 2 from the radio group, 1 until the user picks otherwise.
	 */
	int mYblx = 1;
	/**
	 * These two codes are the Message.what values for both the download outcome and the favorite
	 * outcome.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	/**
	 * Relative to the external storage root; used only when external storage is mounted.
	 */
	private String downDir = "bymoa/document";
	private String downErrorMsg = "";
	private File downFullDir = null;
	private File downFullFile = null;
	private static final int NOTIFY_DOWN_ID = 1;
	ImageButton mIBfavorite,mIBDocFileType;
	/**
	 * isFavorite "1" means the document is already a favorite; docFileType "2" selects the CEBX
	 * file, and any other value selects the Word file.
	 */
	String isFavorite = "0",  docFileType= "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);

		// 接收上一页面传来的公文信息
		Intent intent = getIntent();
		// Every string read here must be present: trim() or equals() is called on title, docNO,
		// pubDept, pubTime, dbType, favorite and docFileType, so a missing extra throws
		// NullPointerException.
		Bundle bundle = intent.getExtras();
		title = bundle.getString("title");
		docNO = bundle.getString("docNO");
		pubDept = bundle.getString("pubDept");
		String pubTime = bundle.getString("pubTime");
		docuCode = bundle.getString("docuCode");
		docuID = bundle.getString("docuID");
		String content = bundle.getString("content");
		dbType = bundle.getString("dbType");
		isFavorite = bundle.getString("favorite");
		docFileType = bundle.getString("docFileType");
		
		setContentView(R.layout.doc_view);
		

		TextView mTVTitle = (TextView) findViewById(R.id.doc_title);
		mTVTitle.setText(title.trim());

		TextView mTVDocNO = (TextView) findViewById(R.id.doc_no);
		mTVDocNO.setText("发 文 号：" + docNO.trim());

		TextView mTVPudept = (TextView) findViewById(R.id.doc_pubDept);
		mTVPudept.setText("发文部门：" + pubDept.trim());

		TextView mTVPubTime = (TextView) findViewById(R.id.doc_pubTime);
		mTVPubTime.setText("发文时间：" + pubTime.trim());

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		final int windowWidth = metric.widthPixels;// 窗口的宽度

		CustomTextView tv = (CustomTextView) findViewById(R.id.doc_collapse_tv);
		// The content extra is HTML, which CommFunc.parseHtml turns into displayable text.
		tv.setText(CommFunc.parseHtml(content));

		mRg = (RadioGroup) findViewById(R.id.doc_radioGroup1);
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves mYblx at its previous value.
				if (checkedId == R.id.doc_radio1)
					mYblx = 1;
				if (checkedId == R.id.doc_radio2)
					mYblx = 2;

			}

		});
		mIBfavorite=(ImageButton) findViewById(R.id.ib_favorite);
		// The icon shows the state at launch; favoriteHandler swaps it after each successful
		// toggle.
		if(isFavorite.equals("1"))
			mIBfavorite.setImageResource(R.drawable.doc_favorite_ok);
		else
			mIBfavorite.setImageResource(R.drawable.doc_favorite_cancel);
		
		mIBDocFileType=(ImageButton) findViewById(R.id.ib_viewDoc);
		// File name and URL follow the type. For example, docuCode "A", docuID "7" and type "2"
		// give "A_7.cebx" and urlDown + "?docuid=7&ext=cebx"; any other type gives "A_7.doc" and
		// "&ext=doc".
		if(docFileType.equals("2"))
		{
			mIBDocFileType.setBackgroundResource(R.drawable.doc_ceb);
			downName = docuCode + "_" + docuID +".cebx";
			strURL=SoapParam.urlDown+"?docuid="+docuID+"&ext=cebx";
		}
		else
		{
			mIBDocFileType.setBackgroundResource(R.drawable.doc_word);
			downName = docuCode + "_" + docuID +".doc";
			strURL=SoapParam.urlDown+"?docuid="+docuID+"&ext=doc";
			Log.i("strURL-------------------", strURL);
		}
		
		mIBfavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SOAP call runs off the main thread; favoriteHandler reports the result.
				new Thread(new favoriteRunnable()).start();
				
			}
		});
		
		mIBDocFileType.setOnClickListener(new View.OnClickListener() {
			
			
			
			@Override
			public void onClick(View arg0) {
				
				// Cancel does nothing; only confirm starts downFile.
				new AlertDialog.Builder(DocViewTab.this).setIcon(R.drawable.ic_launcher).setTitle(R.string.prompt).setMessage("点击确认，下载公文原件（WORD格式），是否继续？").setNegativeButton(
						R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						downFile();
						
					}
				}).show();
			}
		});

		// 判断公文是否是已办状态

		et_ybyj = (EditText) findViewById(R.id.doc_et_input);

		// dbType "4" hides reading type, recipient selection and the opinion box; "3" hides the
		// first two but keeps the opinion box.
		if (dbType.equals("4")) {
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
			findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
			findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
		}
		if (dbType.equals("3")) {
			findViewById(R.id.rl_yblx).setVisibility(View.GONE);
			findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
		}
		
		
		Button button = (Button) findViewById(R.id.doc_bt_ryxz);
		button.setOnClickListener(new View.OnClickListener()//点击人员选择
		{
			@Override
			public void onClick(View v) {
				// Both queries run on the main thread inside the click, and the database is closed
				// before the next screen starts.
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				bmksList = dbHelper.queryBmksDepId(db);// 查询是否是秘书科
				String groupId = dbHelper.queryBmksDepName(db, StaticParam.deptName);// 查询登陆人所在部门
				// Only the part of PORT_ID before the first "@@" is used to look up the department
				// name.
				String portId = StaticParam.PORT_ID.split("@@")[0];
				_deptName = dbHelper.queryDeptName(db, portId);
				db.close();
				// If the user's department group id is in the returned list, PersonListActivity
				// opens with StaticParam.deptName; otherwise PersonListAct opens with the name
				// found for the port id. Both use request code 0, which onActivityResult expects.
				if (bmksList.contains(groupId)) {// 判断是否列表里含有
					Intent intent = new Intent();
					intent.putExtra("deptID", groupId);
					intent.putExtra("name", StaticParam.deptName);
					intent.setClass(DocViewTab.this, PersonListActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent();
					intent.setClass(DocViewTab.this, PersonListAct.class);
					intent.putExtra("deptID", groupId);
					intent.putExtra("name", _deptName);
					startActivityForResult(intent, 0);
				}

			}
		});

		tv_name = (TextView) findViewById(R.id.doc_tv_name);
		// Lets a long recipient list scroll inside the view; onActivityResult scrolls it back to
		// the top after filling it.
		tv_name.setMovementMethod(new ScrollingMovementMethod());
		tv_name.setText("");
		
		Button button_save = (Button) findViewById(R.id.doc_save);
		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 // An AsyncTask can run only once, so each click creates a new one; the field
				 // keeps it for onDestroy.
				 loadDataTask2 = new LoadDataTask2();
				 loadDataTask2.execute();

			}

		});
		
		final EditText et=(EditText) findViewById(R.id.doc_et_input);
		// The field cannot take focus until it is first touched; the listener then enables it, and
		// returning false leaves the touch to the view's normal handling.
		et.setFocusableInTouchMode(false);
		et.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				et.setFocusableInTouchMode(true);				
				
				
				return false;
			}
		});
		
		
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Hands the running send task and its dialog to DialogUtil as the screen goes away.
		DialogUtil.release(loadDataTask2, progressDialog);
		super.onDestroy();
	}
	
	/**
	 * Sends the opinion and returns the server's string; LoadDataTask2 treats "0" as success.
	 * Returns null when the response is null or when any exception occurs during the call. _uids
	 * is still null if no recipient was chosen.
	 */
	private String setDocYbyj() {
		/**
		 * 新建SoapObject对象
		 */
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSetDocYbyj");
		/**
		 * 添加参数
		 */
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("docuid", docuID);
		request.addProperty("uids", _uids);
		request.addProperty("ybyj", et_ybyj.getText().toString());
		request.addProperty("dbType", dbType);
		request.addProperty("mYblx", mYblx);
		/**
		 * 获取Envelope对象
		 */
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		/**
		 * 声明Transport对象
		 */
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		try {
			/**
			 * 调用service
			 */
			transport.call(SoapParam.targetNS + "mSetDocYbyj", envelope);
			/**
			 * 获取返回结果
			 */
			String res = (String) envelope.getResponse();
			if (res != null) {
				return res.toString();
			}

		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
			return null;
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
			return null;
		}
		return null;
	}

	/**
	 * onPreExecute stores the dialog in the shared progressDialog field, and onPostExecute
	 * dismisses it. On success the activity finishes, which returns to the previous screen.
	 */
	private class LoadDataTask2 extends AsyncTask<Void, Integer, String> {// 发送阅办意见的异步任务
		@Override
		protected String doInBackground(Void... arg0)
		{
			// "-1" survives only if setDocYbyj throws outside its own try block.
			String result = "-1";
			try {
				result = setDocYbyj();
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
			}
			return result;
		}// 异步任务的内容

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)// 在doInBackground之后执行，根据返回结果进行页面的跳转
		{
			progressDialog.dismiss();
			// Only the exact string "0" counts as success; null, "-1" and any other code show the
			// failure dialog.
			if (result != null && result.equals("0")) {
				Toast.makeText(getApplicationContext(), "阅办意见发送成功！", Toast.LENGTH_LONG).show();
				finish();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(DocViewTab.this).setMessage("发送失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":" + "onCreate()", "发送失败，请确保网络、服务正常！");
			}
		}

		@Override
		protected void onPreExecute() {
			/** 开启圆形进度条对话框 **/
			progressDialog = ProgressDialog.show(DocViewTab.this, "请稍等...", "正在发送...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Toast.makeText(DocViewTab.this, progress[0], Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 0 is handled, so a cancelled selection keeps the
		// earlier recipients.
		if (resultCode == RESULT_OK) {

			if (requestCode == 0) {
				// The ids go to setDocYbyj, and the display names go to tv_name.
				_uids = data.getStringExtra("UIDS");
				tv_name.setText(data.getStringExtra("NAMES"));
				tv_name.scrollTo(0, 0);
			}
			
			
		}

	}

	/**
	 * Sends a receipt through setDocHZ behind the shared progress dialog. It shows an alert only
	 * on failure, always dismisses the dialog, and does not finish the screen.
	 */
	private class LoadDataTask extends AsyncTask<Void, Integer, String> {// 发送接收回执的异步任务
		@Override
		protected String doInBackground(Void... arg0)
		{
			String result = "-1";
			try {
				result = setDocHZ();
			} catch (Exception e) {
				Log.e(this.toString(), e.toString());
			}
			return result;
		}// 异步任务的内容

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)// 在doInBackground之后执行，发送失败时提示
		{
			if (result == null || !result.equals("0")) {
				AlertDialog dialog = new AlertDialog.Builder(DocViewTab.this).setMessage("回执发送失败，请确保网络、服务正常！").show();
				Log.e(toString() + ":" + "onCreate()", "回执发送失败，请确保网络、服务正常！");
			}
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			/** 开启圆形进度条对话框 **/
			progressDialog = ProgressDialog.show(DocViewTab.this, "请稍等...", "正在发送接收回执...", true, false);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			Toast.makeText(DocViewTab.this, progress[0], Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by both tasks and assigned in their onPreExecute, so it is null until one of them
	 * runs.
	 */
	private ProgressDialog progressDialog = null;
	private LoadDataTask2 loadDataTask2;
	int scrollHeight = 0;

	/**
	 * Same request shape and null-on-error rule as setDocYbyj, but the only document parameter is
	 * named "docuID".
	 */
	private String setDocHZ() {// 发送接收回执

		SoapObject request = new SoapObject(SoapParam.targetNS, "mSetDocHZ");
		/**
		 * 添加参数
		 */
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("docuID", docuID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);

		try {
			transport.call(SoapParam.targetNS + "mSetDocHZ", envelope);
			String res = (String) envelope.getResponse();
			if (res != null) {
				return res.toString();
			}

		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
			return null;
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
			return null;
		}
		return null;
	}
	/**
	 * onCreate replaces this base address with the full query for the document and file type.
	 */
	public String strURL = SoapParam.urlDown;

	/**
	 * Builds the progress notification, picks the target file, and starts the worker thread unless
	 * a download is already running.
	 */
	public void downFile() {// 下载公文原件
		Context context = getBaseContext();
		Context context2 = getBaseContext();
		
		downNotificationManager = (NotificationManager) context.getSystemService(context2.NOTIFICATION_SERVICE);
		
		downNotification = new Notification();
		// Uses external storage under downDir when it is mounted; otherwise the app's private
		// files directory.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			// 存储卡
			downFullDir = new File(Environment.getExternalStorageDirectory(), downDir);
		} else {
			// 内存
			downFullDir = getBaseContext().getFilesDir();
		}
		downFullFile = new File(downFullDir.getPath(), downName);

		if (isInDownDir(downFullFile)) {
			String command = "chmod +x " + downFullFile.getPath();
			try {
				Runtime runtime = Runtime.getRuntime();
				Process p = runtime.exec(command);
				p.waitFor();
				p.destroy();
			} catch (IOException e) {
				Log.e(this.toString(), e.toString());
			} catch (InterruptedException e) {
				Log.e(this.toString(), e.toString());
			}
		}
		// Carries this screen's extras, which onCreate reads when the notification opens it.
		downIntent = new Intent(getBaseContext(), DocViewTab.class).putExtras(getIntent());

		// While the download runs, tapping the notification reopens this screen with the same
		// extras.
		downPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downIntent, 0);

		downNotification.icon = R.drawable.notify_tips; // 通知的图标
		downNotification.tickerText = "办公云公文下载";

		downNotification.contentIntent = downPendingIntent;
		RemoteViews contentView = new RemoteViews(getBaseContext().getApplicationContext().getPackageName(), R.layout.down_notification);
		// The bar has a maximum of 100 and starts at 0; downloadFile moves it as bytes arrive.
		contentView.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
		contentView.setTextViewText(R.id.update_notification_progresstext, "0%");
		downNotification.contentView = contentView;

		downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);

		// Repeated confirms refresh the notification but start no second thread. The flag is set
		// before the thread starts, and the worker clears it on every exit path.
		if (!is_downing) {
			is_downing = true;
			new Thread(new downRunnable()).start();
		}

	}
	private String downName = "";

	/**
	 * Compares canonical paths, with a separator appended to the base. For example, with base
	 * "/sdcard/bymoa/document", "/sdcard/bymoa/document/A_7.doc" passes, but
	 * "/sdcard/bymoa/document2/x" fails, as does a name whose "../" resolves outside the base. An
	 * IOException also yields false.
	 */
	private boolean isInDownDir(File file) {
		try {
			String base = downFullDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			Log.e(this.toString(), e.toString());
			return false;
		}
	}
	private Intent downIntent = null;
	private Notification downNotification = null;
	private NotificationManager downNotificationManager = null;
	private PendingIntent downPendingIntent = null;
	/**
	 * volatile because the worker thread writes the flag and the main thread reads it.
	 */
	private volatile boolean is_downing = false;
	/**
	 * The message is taken from downHandler when the runnable is created, and it is sent exactly
	 * once on each path through run.
	 */
	class downRunnable implements Runnable {
		Message message = downHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			is_downing = true;
			try {
				if (!downFullDir.exists()) {
					downFullDir.mkdirs();
				}
				// The name is checked again right before the file is created. A failure throws,
				// and the catch below reports DOWNLOAD_FAIL with the exception text.
				if (!isInDownDir(downFullFile)) {
					throw new IOException("invalid file name: " + downName);
				}
				downFullFile.createNewFile();
				Log.i(this.toString(), strURL);
				// A response with zero bytes is also a failure, with an empty error message.
				if (downloadFile(strURL, downFullFile) > 0) {
					downHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					downErrorMsg = "";
					downHandler.sendMessage(message);
				}
				is_downing = false;
			} catch (Exception ex) {
				Log.e(this.toString(), ex.toString());
				is_downing = false;
				message.what = DOWNLOAD_FAIL;
				downErrorMsg = ex.toString();
				downHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Returns the number of bytes written, overwriting saveFile. It throws on a 404 and passes any
	 * connection or stream error on to the caller.
	 */
	public long downloadFile(String url, File saveFile) throws Exception {
		long result = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection hc = null;

		InputStream in = null;
		FileOutputStream fos = null;

		try {
			URL urlFile = new URL(url);
			hc = (HttpURLConnection) urlFile.openConnection();

			// 设置读取头参数内容
			hc.setRequestProperty("accept", "*/*");
			hc.setRequestProperty("connection", "Keep-Alive");
			hc.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			hc.setDoOutput(true);
			hc.setDoInput(true);
			// Each of connecting and reading gives up after 10 seconds.
			hc.setConnectTimeout(10000); // 连接10秒超时
			hc.setReadTimeout(10000);

			if (currentSize > 0) {
				hc.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			// getContentLength returns -1 when the length is unknown; the updateTotalSize > 0 test
			// then skips all progress updates.
			updateTotalSize = hc.getContentLength();
			
			if (hc.getResponseCode() == 404) {
				throw new Exception("404 fail!");
			} else {
				in = hc.getInputStream();
				fos = new FileOutputStream(saveFile, false);
				byte[] buffer = new byte[1024 * 4];
				int byteRead = 0;
				int updateCount = 0;
				while ((byteRead = in.read(buffer)) > 0) {
					fos.write(buffer, 0, byteRead);
					totalSize += byteRead;
					// 进度每增加5%才刷新一次通知
					if (updateTotalSize > 0 && (updateCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 5 > updateCount)) {
						updateCount += 5;
						downNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100,
								(int) (totalSize * 100 / updateTotalSize), false);
						downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, (int) (totalSize * 100 / updateTotalSize) + "%");
						downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
					}
				}
				result = totalSize;
			}
		} catch (Exception e1) {
			throw e1;
		} finally {
			// Streams and connection are closed whether the copy succeeded or threw.
			if (fos != null) {
				fos.close();
			}
			if (in != null) {
				in.close();
			}
			if (hc != null) {
				hc.disconnect();
			}
		}
		return result;
	}
	/**
	 * Created with the activity, so its messages run on the main thread and can touch views and
	 * show dialogs.
	 */
	private Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_COMPLETE) {// 文件下载完成
				try {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setAction(Intent.ACTION_VIEW);
					// Required because the viewer is started from the base context rather than
					// from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String type = OpenCustom.getMIMEType(downFullFile);
					intent.setDataAndType(Uri.fromFile(downFullFile), type);
					// From here on, tapping the notification opens the downloaded file instead of
					// this screen.
					downPendingIntent = PendingIntent.getActivity(getBaseContext().getApplicationContext(), 0, intent, 0);
					downNotification.defaults = Notification.DEFAULT_SOUND;
					downNotification.contentIntent = downPendingIntent;
					downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
					downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "点击打开！");
					// The literal 1 equals NOTIFY_DOWN_ID, so the progress notification is
					// replaced, not duplicated.
					downNotificationManager.notify(1, downNotification);
					getBaseContext().startActivity(intent);
					
				} catch (Exception e) {
					AlertDialog dialog = new AlertDialog.Builder(DocViewTab.this).setTitle("提示").setMessage("打开失败，请确保手机已下载 安装打开WORD的相关软件（WPS、OFFICE）")
							.setPositiveButton("确定", null).show();
				}
			} else {
				// Hides the progress area and shows the failure text with downErrorMsg, which is
				// empty when zero bytes arrived.
				downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
				downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败！" + downErrorMsg);
				downNotificationManager.notify(1, downNotification);
				AlertDialog dialog = new AlertDialog.Builder(DocViewTab.this).setTitle("警告").setMessage("请检查网络连接，公文下载失败。").setPositiveButton("确定", null).show();
			}
		};
	};
	
	
	
	
	
	/**
	 * Defaults to DOWNLOAD_FAIL; only a "0" reply becomes DOWNLOAD_COMPLETE. A null reply throws
	 * NullPointerException inside the try, so it is also reported as a failure.
	 */
	public class favoriteRunnable implements Runnable {
		Message message = favoriteHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_FAIL;
			try {
				if (setDocFavorite().equals("0"))
					message.what = DOWNLOAD_COMPLETE;

			} catch (Exception ex) {
				Log.e(this.toString(), ex.toString());

			}
			favoriteHandler.sendMessage(message);
		}
	}
	/**
	 * After a successful toggle, flips isFavorite and its icon, so the next setDocFavorite sends
	 * the opposite flag.
	 */
	private Handler favoriteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == DOWNLOAD_COMPLETE) {
				if (isFavorite.equals("1")) {
					isFavorite = "0";
					mIBfavorite.setImageResource(R.drawable.doc_favorite_cancel);
					Toast.makeText(getApplicationContext(), "取消收藏成功！", Toast.LENGTH_LONG).show();
				} else {
					isFavorite = "1";
					mIBfavorite.setImageResource(R.drawable.doc_favorite_ok);
					Toast.makeText(getApplicationContext(), "公文收藏成功！", Toast.LENGTH_LONG).show();
				}


			}
			if (msg.what == DOWNLOAD_FAIL) {
				Toast.makeText(getApplicationContext(), "公文收藏失败！", Toast.LENGTH_LONG).show();

			}

			super.handleMessage(msg);
		}
	};
	
	
	
	
	
	
	
	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	// 保存窗口状态（如果窗口被系统关闭，如旋转屏幕，按Home键等操作）
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}
	/**
	 * Sends flag "0" (remove) when the document is currently a favorite and "1" (add) otherwise.
	 * It returns the server's string, which may be null, and rethrows call errors to
	 * favoriteRunnable.
	 */
	private String setDocFavorite() throws Exception {

		
		String result = null;

		
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSetDocFavorite");
		
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("docuid", docuID);
				if(isFavorite.equals("1"))
					request.addProperty("flag", "0");
				else
					request.addProperty("flag", "1");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);

		try {
			transport.call(SoapParam.targetNS + "mSetDocFavorite", envelope);
			result = (String) envelope.getResponse();

		}  catch (Exception ex) {
			throw ex;
		}

		return result;
	}
}
