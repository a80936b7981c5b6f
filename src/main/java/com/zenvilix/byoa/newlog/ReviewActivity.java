/*
 * Shows the reviews attached to the daily record identified by the "dailyid" extra and lets the
 * user add one. loadingData asks "mGetLeaderReview" through PublicMethodDao on a worker thread and
 * posts the reply as Message.obj with what 1, or what 2 on an exception. review posts the trimmed
 * text to "mInsertLeaderReview" and always posts what 3. The main-thread handler fills mEntityList
 * for the adapter. It shows the list, an empty-state text or a refresh button depending on the
 * outcome. After a successful review, confirming the dialog reloads the list so the new entry
 * appears.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.ReviewAdapter;
import com.zenvilix.byoa.entity.ReviewDao;
import com.zenvilix.byoa.log.PublicMethodDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends BaseActivity {
	private Context mContext;
	private ImageButton back_btn;
	private EditText et_content;
	private TextView tv_refresh, tv_submit;
	private ProgressDialog progressDialog = null;
	private Thread mThread;
	/**
	 * Bundle.getInt yields 0 when the extra is absent, so a missing id would query record 0.
	 */
	private int dailyid;
	/**
	 * Owned by the activity and shared with ReviewAdapter; the handler mutates it in place and
	 * then notifies the adapter.
	 */
	private List<ReviewDao> mEntityList = new ArrayList<ReviewDao>();
	private int Flag_fir = 0;
	TextView log_text_name;
	ListView listView;
	private ReviewAdapter mListViewAdapter;
	private TextView listview_nulltext;

	private static final int DATE_DIALOG_ID = 1;
	private String time;
	private static final int SHOW_DATAPICK = 0;
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review);
		dailyid = getIntent().getExtras().getInt("dailyid");
		super.onCreate(savedInstanceState);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		
		// The refresh button is only made visible after a failed load and retries the same
		// request.
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadingData();
			}
		});
		
		et_content = (EditText) findViewById(R.id.et_content);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only input is rejected here; review() sends the same trimmed
				// text.
				if (et_content.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "请输入点评内容", Toast.LENGTH_SHORT).show();
				} else {
					review();
				}

			}
		});

		// Shown once for the initial load; the handler dismisses it on whichever message arrives
		// first.
		progressDialog = ProgressDialog
				.show(ReviewActivity.this, "请稍等...", "信息加载中...", true, false);

		listView = (ListView) findViewById(R.id.lp_lv);
		mListViewAdapter = new ReviewAdapter(mContext, mEntityList);
		listView.setAdapter(mListViewAdapter);
		
		listview_nulltext = (TextView) findViewById(R.id.listview_nulltext);
		
		mEntityList.clear();
		loadingData();
    	
	}

	public void loadingData(){
		new Thread() {
			@Override
			public void run() {
				try {
					
					JSONObject param = new JSONObject();
					param.put("dailyid", dailyid);
					Message message = new Message();
					// The reply travels in Message.obj, so the worker never writes jsonResult; the
					// handler assigns it on the UI thread.
					message.obj = PublicMethodDao.getData("mGetLeaderReview", param);
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Message codes: 1 is a load reply, 2 is a failed load, 3 is a submit reply, with a null obj
	 * if the submit threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			switch (message.what) {
			case 1:
				jsonResult = (JSONObject) message.obj;
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						mEntityList.clear();
						JSONArray result = jsonResult
								.getJSONArray("result");
						System.out.println(result.toString());
						// Each row needs review_content, review_username and review_time; a
						// missing key throws and falls into the JSONException branch below.
						if (result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject perRow = (JSONObject) result
										.get(i);
								
								ReviewDao reviewDao = new ReviewDao();
								reviewDao.setReview_content(perRow.getString("review_content"));
								reviewDao.setReview_username(perRow.getString("review_username"));
								reviewDao.setReview_time(perRow.getString("review_time"));
								
								mEntityList.add(reviewDao);
							}
						}
						mListViewAdapter.notifyDataSetChanged();
						// Visibility follows the row count, e.g. 3 rows shows the list and hides
						// the empty text, while 0 rows does the reverse.
						listView.setVisibility(result.length() > 0 ? View.VISIBLE : View.GONE);
						listview_nulltext.setVisibility(result.length() > 0 ? View.GONE : View.VISIBLE);
						tv_refresh.setVisibility(View.GONE);
					} else {
						listview_nulltext.setVisibility(View.GONE);
						tv_refresh.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
					listview_nulltext.setVisibility(View.GONE);
					tv_refresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}catch (Exception e) {
					Log.e("loguser", String.valueOf(e));
					listview_nulltext.setVisibility(View.GONE);
					tv_refresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 2:
				listview_nulltext.setVisibility(View.GONE);
				tv_refresh.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			case 3 :
				// If review() hit an exception, obj is null, so jsonResult becomes null and the
				// failure dialog is shown.
				jsonResult = (JSONObject) message.obj;
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						new AlertDialog.Builder(mContext)
						.setTitle("提示").setMessage("点评成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reloading after the user confirms refreshes the list so the
								// just-submitted review appears.
								loadingData();
							}
							
						}).show();
					}else{
						new AlertDialog.Builder(mContext)
						.setTitle("提示").setMessage("点评失败，请重试")
						.setPositiveButton("确定", null).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	public void review() {
		
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("reviewContent", et_content.getText().toString().trim());
					param.put("dailyid", dailyid);
					// dailyType is always sent as the constant "2" alongside the record id.
					param.put("dailyType", "2");
					Message message = new Message();
					message.obj = PublicMethodDao.getData("mInsertLeaderReview", param);
					message.what = 3;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					// Failure is reported with the same code 3 but no obj, which the handler
					// treats as a failed submit.
					message.what = 3;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
