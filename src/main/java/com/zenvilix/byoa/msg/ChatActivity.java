/*
 * Shows a chat with one contact, whose id and display name arrive as the intent extras "pID" and
 * "name", and keeps the shown messages in chatEntityList, the same list ChatAdapter renders. On
 * create it loads the conversation once through LoadDataTask2 and starts ChatMsgThread, which
 * repeats the same SOAP fetch every 10 seconds and hands each parsed list to handler on the UI
 * thread. The send button stores the typed text in chatContent and runs LoadDataTask, whose reply
 * is parsed as the conversation and replaces the list. Every update clears and refills
 * chatEntityList and then notifies cAdapter, and the poller stops once finish() or onDestroy()
 * clears isRunning.
 */
package com.zenvilix.byoa.msg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetChatXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChatActivity extends BaseGustureActivity {
	ChatAdapter cAdapter;
	private Context context = null;
	EditText et_input;
	/**
	 * Shared by both AsyncTasks: each onPreExecute replaces it with a new spinner and each
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	ListView chatListView;

	private String chatPortID;
	private String chatName;
	/**
	 * Captured on the UI thread when send is pressed; chatSendMsg reads it later on the background
	 * thread.
	 */
	private String chatContent;
	private String chatSendTime;
	public List<ChatEntity> chatEntityList = new ArrayList<ChatEntity>();
	Thread chatThread;
	/**
	 * This is the only stop signal for ChatMsgThread; finish() and onDestroy() clear it.
	 */
	volatile boolean isRunning = true;
	/**
	 * Scroll offsets recorded when list scrolling goes idle and reapplied after each polled
	 * refresh.
	 */
	int scrolledX;
	int scrolledY;

	/**
	 * 获得历史消息
	 */
	private void initRecMsg() {
		// Runs off the UI thread because chatGetMsg makes a blocking network call.
		LoadDataTask2 task2 = new LoadDataTask2();
		task2.execute();
	}

	private class LoadDataTask2 extends AsyncTask<Void, Integer, List< ChatEntity>> {
		@Override
		protected List< ChatEntity> doInBackground(Void... params) {
			// 加载数据
			List< ChatEntity> list = null;
			try {
				// Any exception from the call result or its parsing is logged and leaves list
				// null, which onPostExecute reports as a load failure.
				list =(List<ChatEntity>) GetChatXml.PullParseXML(chatGetMsg());
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// UI操作， 数据返回，正常情况
		@Override
		protected void onPostExecute(List<ChatEntity> result) {
			// Unlike the send path, an empty list still counts as success here and simply clears
			// the view.
			if (result != null) {
				chatEntityList.clear();
				for (int i = 0; i < result.size(); i++) {
					chatEntityList.add(result.get(i));
				}

				cAdapter.notifyDataSetChanged();
			} else {// 异常情况
				new AlertDialog.Builder(context)
						.setMessage("加载聊天短信失败，请确保网络、服务正常！").show();
				Log.e(this.toString() + ":onCreate()", "加载聊天短信失败，请确保网络、服务正常！");
			}
			// Dismissed on both branches so the non-cancelable spinner from onPreExecute does not
			// stay up.
			progressDialog.dismiss();
		}

		// UI操作，更新进度
		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(ChatActivity.this, values[0], Toast.LENGTH_SHORT)
					.show();
		}

		// UI操作，后台加载过程，显示进度对话框
		@Override
		protected void onPreExecute() {
			// The true, false arguments make the spinner indeterminate and non-cancelable, so the
			// user waits for the load to end.
			progressDialog = progressDialog.show(context, "请稍等...", "正在加载聊天短信...",
					true, false);
		}

	}

	// 不能直接在线程中更新ui，只能借助Handler实现
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// ChatMsgThread only sends what == 1, with the parsed list under the key "ret".
			if (msg.what == 1) {
				ArrayList<Parcelable> l = msg.getData().getParcelableArrayList(
						"ret");
				// The list is cleared and refilled, so each poll result is treated as the whole
				// conversation.
				chatEntityList.clear();
				for (int i = 0; i < l.size(); i++) {
					chatEntityList.add((ChatEntity) l.get(i));
				}

				cAdapter.notifyDataSetChanged();
				// Moves the list back to the offset last recorded when scrolling went idle.
				chatListView.scrollTo(scrolledX, scrolledY);
			}
			super.handleMessage(msg);
		}
	};

	public void finish() {
		isRunning = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// isRunning is cleared before the interrupt, so when the interrupted sleep throws and the
		// loop rechecks its condition, the thread exits instead of polling again.
		isRunning = false;
		if (chatThread != null) {
			chatThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else because the adapter and the tasks' dialogs use it.
		context = this;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.msg_chat);
		// pID becomes recPortID in both SOAP calls; name is only used for the title.
		chatPortID = this.getIntent().getStringExtra("pID");
		chatName = this.getIntent().getStringExtra("name");

		TextView tv_name = (TextView) findViewById(R.id.chat_top_name);
		tv_name.setText("与 " + chatName + " 的对话");
		chatListView = (ListView) findViewById(R.id.lv_chat);
		cAdapter = new ChatAdapter(context, chatEntityList);
		chatListView.setAdapter(cAdapter);
		chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Offsets are saved only when scrolling stops, not on every scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = chatListView.getScrollX();
					scrolledY = chatListView.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		findViewById(R.id.ib_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The field is assigned here, and LoadDataTask.onPostExecute clears it
						// later, so a send always passes this line first.
						et_input = (EditText) findViewById(R.id.et_input);
						chatContent = et_input.getText().toString();
						hideSoftInput(et_input.getWindowToken());
						LoadDataTask task = new LoadDataTask();
						task.execute();
					}
				});
		// 获取历史消息
		initRecMsg();
		// Started right after the first load is queued; its first fetch comes only after a 10
		// second sleep.
		chatThread = new Thread(new ChatMsgThread());
		chatThread.start();
	}

	private class LoadDataTask extends AsyncTask<Void, Integer, List<ChatEntity>> {
		@Override
		protected List<ChatEntity> doInBackground(Void... params) {
			// 加载数据
			List<ChatEntity> list = null;
			try {
				list =(List<ChatEntity>) GetChatXml.PullParseXML(chatSendMsg());
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
			return list;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// UI操作， 数据返回，正常情况
		@Override
		protected void onPostExecute(List<ChatEntity> result) {
			// An empty or null reply counts as a failed send, and the input is cleared only on
			// success, so failed text stays in the box.
			if (result != null && result.size() >= 1) {
				chatEntityList.clear();
				for (int i = 0; i < result.size(); i++) {
					chatEntityList.add(result.get(i));
				}
				et_input.setText("");
				cAdapter.notifyDataSetChanged();
				// Jumps to the last row so the newest message is visible after sending.
				chatListView.setSelection(cAdapter.getCount() - 1);
			} else {// 异常情况
				// 内部短信发送失败，请确保网络、服务正常
				new AlertDialog.Builder(context)
						.setMessage("内部短信发送失败，请确保网络、服务正常！").show();
				Log.e(this.toString() + ":onCreate()", "内部短信发送失败，请确保网络、服务正常！");
			}
			progressDialog.dismiss();
		}

		// UI操作，更新进度
		@Override
		protected void onProgressUpdate(Integer... values) {
			Toast.makeText(ChatActivity.this, values[0], Toast.LENGTH_SHORT)
					.show();
		}

		// UI操作，后台加载过程，显示进度对话框
		@Override
		protected void onPreExecute() {
			progressDialog = progressDialog.show(context, "请稍等...", "正在发送内部短信...",
					true, false);
		}
	}

	// 发送聊天短信
	private String chatSendMsg() {
		// Builds the mChatSendMsg request from the device identifiers and certificate in
		// StaticParam, the recipient id and the message text.
		SoapObject request = new SoapObject(SoapParam.targetNS, "mChatSendMsg");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("recPortID", chatPortID);
		request.addProperty("content", chatContent);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);
		try {
			// The SOAP action is the namespace followed directly by the method name.
			ht.call(SoapParam.targetNS + "mChatSendMsg", envelope);
			String ret = null;
			// Returns the response string; any failure, timeout included, is logged and falls
			// through to return null.
			if (envelope.getResponse() != null) {
				ret = (String) envelope.getResponse();
			}
			if (ret != null) {
				return ret.toString();
			}
		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return null;
	}

	// 获取聊天短信
	private String chatGetMsg() {
		// Same request as chatSendMsg without the content, calling mChatGetMsg; used by both the
		// initial load and the poll thread.
		SoapObject request = new SoapObject(SoapParam.targetNS, "mChatGetMsg");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("recPortID", chatPortID);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);

		HttpTransportSE ht = new HttpTransportSE(SoapParam.url);
		try {
			ht.call(SoapParam.targetNS + "mChatGetMsg", envelope);
			String ret = null;
			if (envelope.getResponse() != null) {
				ret = (String) envelope.getResponse();
			}
			if (ret != null) {
				return ret.toString();
			}
		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return null;
	}

	public class ChatMsgThread implements Runnable {
		public void run() {
			while (isRunning) {
				try {
					// The sleep comes before each fetch, so the first poll is 10 seconds after
					// start and later ones every 10 seconds plus the call time.
					Thread.sleep(10000);

					// Any exception here, including the InterruptedException from onDestroy's
					// interrupt, is caught, and the loop goes on to recheck isRunning.
					ArrayList<ChatEntity> list = (ArrayList<ChatEntity>) GetChatXml.PullParseXML(chatGetMsg());
					Message m = new Message();
					m.what = 1;
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("ret", list);
					m.setData(bundle);
					// Network and parsing run on this thread; the handler carries the list to the
					// UI thread, where views may be changed.
					handler.sendMessage(m);
				} catch (Exception e) {
					Log.e(this.toString() + "--ChatMsgThread", "none test");
				}
			}
		}
	}

	/**
	 * 软键盘隐藏
	 * 
	 * @param paramIBinder
	 */
	private void hideSoftInput(IBinder paramIBinder) {
		// A null token means the view has no window, so there is nothing to hide.
		if (paramIBinder != null)
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					paramIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
