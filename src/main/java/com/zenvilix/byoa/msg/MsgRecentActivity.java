/*
 * Shows the recently contacted short-message list and keeps it fresh from a SOAP service. onCreate
 * inflates the list and starts LoadDataTask2, whose background step fetches the recent-message XML
 * and parses it into entities; the UI step then refills the list or shows an error dialog.
 * onCreate also starts a ChatMsgThread that repeats the same fetch every 10 seconds and posts each
 * result to the Handler, which refills the list on the UI thread. chatEntityList is one list
 * shared with the adapter and edited in place. The volatile isRunning flag, cleared in finish and
 * onDestroy, ends the polling loop.
 */
package com.zenvilix.byoa.msg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetChatRecentXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 短消息记录显示页面
 * 
 */
public class MsgRecentActivity extends BaseGustureActivity {
	ListView listView;
	
	MsgRecentAdapter mrAdapter;
	/**
	 * The adapter keeps this same list object, so every change must be made in place and followed
	 * by notifyDataSetChanged.
	 */
	List<MsgRecentEntity> chatEntityList = new ArrayList<MsgRecentEntity>();
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the load task.
	 */
	private ProgressDialog progressDialog = null;
	private Context context;
	
	/**
	 * Must run after listView is found, because it sets the adapter and starts the one-time
	 * initial load.
	 */
	private void initListView() {
		mrAdapter = new MsgRecentAdapter(context, chatEntityList);
		listView.setAdapter(mrAdapter);
		
		LoadDataTask2 task2 = new LoadDataTask2();
		task2.execute();
	}
	
	@Override
	public void finish() {
		// Clearing the flag makes the polling loop stop at its next check instead of posting to a
		// finished screen.
		isRunning = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		if (pollThread != null) {
			// Interrupting cuts short the 10-second sleep; the InterruptedException is caught in
			// run, and the loop then sees isRunning false and exits.
			pollThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else because initListView builds the adapter and the load task's
		// dialog with this context.
		context = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.msg_recent);
		
		listView = (ListView) findViewById(R.id.lv_recent);
		initListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes chatEntityList directly, because the adapter shows
				// that same list in the same order.
				MsgRecentEntity mse = chatEntityList.get(arg2);
				int pID = -1;
				String name = "";
				// When isRec is true the chat target is the entry's account and name; otherwise it
				// is recPortID and recName, the same choice the adapter uses for the row title.
				if (mse.isRec()) {
					pID = mse.getAccount();
					name = mse.getName();
				} else {
					pID = mse.getRecPortID();
					name = mse.getRecName();
				}
				Intent intent = new Intent(MsgRecentActivity.this,
						ChatActivity.class);
				intent.putExtra("pID", String.valueOf(pID));
				intent.putExtra("name", name);
				MsgRecentActivity.this.startActivity(intent);
			}
		});
		
		//POST方式检查新短信
		pollThread = new Thread(new ChatMsgThread());
		// Polling starts right after the initial load is launched, so both may call the service at
		// the same time.
		pollThread.start();
	}
	
	/**
	 * 加载最近已联系短信的异步任务
	 */
	private class LoadDataTask2 extends
			AsyncTask<Void, Integer, List<MsgRecentEntity>> {
		/**
		 * doInBackground(Params... params)
		 * 在onPreExecute()完成后,立即执行,用于执行较为费时的操作,此方法将在接受输入值,返回计算结果,在执行过程中随时调用publishProgress()来更新进度
		 * .
		 */
		@Override
		protected List<MsgRecentEntity> doInBackground(Void... params) {
			// Stays null if the fetch or the parse throws, and onPostExecute treats null as a
			// failed load.
			List<MsgRecentEntity> chatRecentList = null;
			try {
				chatRecentList = GetChatRecentXml.PullParseXML(chatGetRecentMsg());
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
			return chatRecentList;
		}

		/**
		 * onCancelled() 在用户取消线程操作的时候调用.在主线程中执行. 在调用cancel()之
		 * onCancelled()而不是doInBackground()执行完毕后将被调用,同时 doInBackground(Object[])
		 * 有可能不在运行. 为了不浪费系统资源,建议在doInBackground()中经常检查isCancelled()的返回值以终止任务
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * onPostExecute(Result result)
		 * 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用,
		 * 后台的计算结果将通过该方法传递到UI 线程,并且在界面上展示给用户, result:上面doInBackground执行后的返回值,
		 * 所以这里是"执行完毕".
		 */
		@Override
		protected void onPostExecute(List<MsgRecentEntity> result) {
			// A non-null result replaces the list contents; an empty result just empties the view,
			// with no error dialog.
			if (result != null) {
				chatEntityList.clear();
				for (int i = 0; i < result.size(); i++) {
					chatEntityList.add(result.get(i));
				}
				mrAdapter.notifyDataSetChanged();
			} else {
				new AlertDialog.Builder(context).setMessage("加载最近短信失败，请确保网络、服务正常！").show();
				String error = "加载最近短信失败，请确保网络、服务正常！";
				Log.e(toString() + ":onCreate()", error);
			}
			// Dismissed on both paths so the non-cancelable dialog never stays on screen.
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MsgRecentActivity.this.context,
					"请稍等...", "正在加载最近短信...", true, false);
		}
		/**
		 * onProgressUpdate(Progress... values)
		 * 在publishProgress()被调用以后执行，publishProgress()用于更新进度
		 * .这个方法是在主线程中运行，显示一个进度对话框.在doInBackground(Object[])中，
		 * 随时都有可能调用publishProgress()，执行 时间不确定.
		 */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			// The int overload of makeText reads the value as a string resource ID, not as text.
			Toast.makeText(MsgRecentActivity.this.context, progresses[0].intValue(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 短消息服务调用(最近已联系短信)
	 */
	private String chatGetRecentMsg() {
		// Sends a blocking SOAP call carrying the device MEID, IMSI and certificate from
		// StaticParam. Both callers run it off the UI thread. It returns the response string, or
		// null when the response is null or any exception occurs.
		String chatRecentXML = null;
		SoapObject request1 = new SoapObject(SoapParam.targetNS,
				"mChatRecentMsg");
		request1.addProperty("meid", StaticParam.MEID);
		request1.addProperty("imsi", StaticParam.IMSI);
		request1.addProperty("cert", StaticParam.CERT_DATA);

		SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope1.dotNet = SoapParam.dotNet;
		envelope1.setOutputSoapObject(request1);

		HttpTransportSE chatRecentHttp = new HttpTransportSE(SoapParam.url);
		try {
			// The SOAP action is the target namespace followed directly by the method name.
			chatRecentHttp.call(SoapParam.targetNS + "mChatRecentMsg",
					envelope1);
			if (envelope1.getResponse() != null) {
				// A response that is not a String throws here and is logged by the catch below,
				// which gives null.
				chatRecentXML = (String) envelope1.getResponse();
			}
			if (chatRecentXML != null) {
				return chatRecentXML.toString();
			}
		} catch (SocketTimeoutException e1) {
			Log.e(toString(), e1.toString());
		} catch (Exception e1) {
			Log.e(toString(), e1.toString());
		}
		return null;
	}
	
	/*-----------POST方式检查新短信-----------------------*/
	volatile boolean isRunning = true;
	/**
	 * Set in onCreate and interrupted in onDestroy.
	 */
	Thread pollThread;

	public class ChatMsgThread implements Runnable {

		@Override
		public void run() {
			// The flag is checked once per pass, so a stop that lands mid-sleep or mid-fetch can
			// still let that pass finish and post a message.
			while (isRunning) {
				Message msg = new Message();
				
				try {
					// Sleeps before fetching, so the first poll comes about 10,000 ms after start.
					Thread.sleep(10 * 1000);
					
					List<MsgRecentEntity> result = GetChatRecentXml.PullParseXML(chatGetRecentMsg());
					
					msg.what = 1;
					// 向msg中添加一个Bundle对象
					Bundle b = new Bundle();
					b.putParcelableArrayList("ret", (ArrayList<MsgRecentEntity>)result);
					msg.setData(b);
				} catch (Exception e) {
					// Any fetch, parse or cast failure gives what = 0, which handleMessage
					// ignores, so the list keeps its last contents.
					msg.what = 0;
				}

				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there and may touch
	 * the list and adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle ret = msg.getData();
				ArrayList<Parcelable> recentList = ret.getParcelableArrayList("ret");
				
				// The list is emptied and the adapter notified before the refill.
				chatEntityList.clear();
				mrAdapter.notifyDataSetChanged();
				
				//更新最近短信列表
				for (int i = 0; i < recentList.size(); i++) {
					chatEntityList.add(((MsgRecentEntity) recentList.get(i)));
				}
				mrAdapter.notifyDataSetChanged();
				listView.setSelection(recentList.size());
			}
			super.handleMessage(msg);
		}
	};
}
