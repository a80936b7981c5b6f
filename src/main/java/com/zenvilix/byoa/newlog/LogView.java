/*
 * Shows one daily work log with its morning and afternoon text, lets its owner edit a recent log,
 * and lets some reviewers read and add reviews on each half. onResume calls getData, whose
 * background thread fetches the detail. The main-thread handler then fills the two text fields and
 * calls getReview, whose reply rebuilds the two review lists and their adapters. updateLog and
 * addReview post their replies to the same handler, told apart by Message.what. The intent extras
 * flag, dailyid and time, read in onCreate, decide which controls show and which log every request
 * names.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogInfoReviewAdapter;
import com.zenvilix.byoa.entity.ReviewDao;
import com.zenvilix.byoa.log.PublicMethodDao;
import com.zenvilix.byoa.view.ScrollListView;
import com.zenvilix.common.MyTime;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogView extends BaseActivity {
	private EditText lv_am;
	private EditText lv_pm;
	private TextView lv_name;
	private TextView lv_dep;
	private TextView lv_addtime;

	private String name;
	private String dep;
	private int dailyid;
	private String time;
	private String amcontent;
	private String pmcontent;

	private Button ib_date;

	private ProgressDialog progressDialog = null;

	/**
	 * Which half a new review targets: "1" for morning, "2" for afternoon. It is set by the last
	 * tapped review button and sent as dailyType by addReview.
	 */
	private String review_type;
	private EditText et_content;
	private RelativeLayout rl_bottom;
	private TextView tv_submit;
	private Context mContext;
	/**
	 * Rows behind the morning list, and pList behind the afternoon list. Both are replaced, not
	 * cleared, on each review load, so the long-click handlers index the lists the current
	 * adapters were built from.
	 */
	private List<ReviewDao> aList = new ArrayList<ReviewDao>();
	private List<ReviewDao> pList = new ArrayList<ReviewDao>();
	private LogInfoReviewAdapter amAdapter;
	private LogInfoReviewAdapter pmAdapter;
	private ScrollListView sv_am;
	private ScrollListView sv_pm;
	private TextView tv_review_am;
	private TextView tv_review_pm;

	/**
	 * "user" when viewing one's own log, "select" when viewing another person's log. It picks the
	 * name source, the review buttons and whether editing is offered.
	 */
	private String flag;

	private AlertDialog alertDialog;

	private AlertDialog.Builder builder;

	/**
	 * The what-code that saleHandler reacts to. A new Message's what starts at 0, which equals
	 * this value.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int RESULT_STATUS = 0;

	private TextView tv_c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlog_view);
		mContext = this;
		// Expects extras to be present. dailyid arrives as a string and is parsed here, so a
		// non-numeric value throws NumberFormatException.
		Bundle bundle = this.getIntent().getExtras();
		flag = bundle.getString("flag");
		dailyid = Integer.parseInt(bundle.getString("dailyid"));
		time = bundle.getString("time");

		((TextView) this.findViewById(R.id.top_title))
				.setText("日志详情");
		this.tv_review_am = (TextView) this.findViewById(R.id.tv_review_am);
		this.tv_review_am.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the panel is open for the afternoon, tapping the morning button keeps it open
				// and only retargets it to morning. The panel closes only when it already targets
				// morning. review_type is assigned after the check, so the check sees the previous
				// target.
				if (rl_bottom.getVisibility() == View.GONE) {
					rl_bottom.setVisibility(View.VISIBLE);
				} else if (rl_bottom.getVisibility() == View.VISIBLE
						&& review_type.equals("1")) {
					rl_bottom.setVisibility(View.GONE);
				}
				review_type = "1";
			}
		});
		this.tv_review_pm = (TextView) this.findViewById(R.id.tv_review_pm);
		this.tv_review_pm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the morning button, this one sets its target first and then toggles the
				// panel whatever the previous target was.
				review_type = "2";
				if (rl_bottom.getVisibility() == View.GONE) {
					rl_bottom.setVisibility(View.VISIBLE);
				} else if (rl_bottom.getVisibility() == View.VISIBLE) {
					rl_bottom.setVisibility(View.GONE);
				}

			}
		});
		this.lv_am = (EditText) this.findViewById(R.id.lv_am);
		this.lv_pm = (EditText) this.findViewById(R.id.lv_pm);
		this.tv_c = (TextView) this.findViewById(R.id.logview_change);
		TextView ibText = (TextView) this.findViewById(R.id.ib_text);
		this.lv_name = (TextView) this.findViewById(R.id.lv_name);
		this.lv_dep = (TextView) this.findViewById(R.id.lv_dep);
		this.lv_addtime = (TextView) this.findViewById(R.id.lv_addtime);

		// Any other flag value leaves name and dep null and keeps the visibility from the layout.
		if (flag.equals("user")) {
			tv_c.setVisibility(View.VISIBLE);
			name = LogStaticParam.userName;
			dep = LogStaticParam.deptName;
			tv_review_am.setVisibility(View.GONE);
			tv_review_pm.setVisibility(View.GONE);
		} else if (flag.equals("select")) {
			tv_c.setVisibility(View.GONE);
			name = LogStaticParam.SELECT_NAME;
			dep = LogStaticParam.SELECT_DEP;
			// Review buttons appear for ROLE_XLD on any log. For ROLE_ZYFZR they appear only when
			// the viewed person's department equals the viewer's department.
			if (StaticParam.ROLE_XLD.equals(LogStaticParam.ROLE_NAME)) {
				tv_review_am.setVisibility(View.VISIBLE);
				tv_review_pm.setVisibility(View.VISIBLE);
			} else if (StaticParam.ROLE_ZYFZR
					.equals(LogStaticParam.ROLE_NAME)
					&& LogStaticParam.SELECT_DEP.equals(LogStaticParam.deptName)) {
				tv_review_am.setVisibility(View.VISIBLE);
				tv_review_pm.setVisibility(View.VISIBLE);
			} else {
				tv_review_am.setVisibility(View.GONE);
				tv_review_pm.setVisibility(View.GONE);
			}
		}
		// A missing date comes through as the literal text "null". It is blanked before display
		// and before the day count.
		if (time.equals("null")) {
			time = "";
		}
		lv_name.setText("姓名 : " + name);
		lv_dep.setText("部门 : " + dep);
		lv_addtime.setText("时间 : " + time);

		// Days from the log's yyyy-MM-dd date to today, across month ends too: a log of the 18th
		// viewed on the 20th gives 2 and stays editable, one of the 17th gives 3 and does not.
		long days = MyTime.dateDiff(time, MyTime.getDate(), "yyyy-MM-dd");
		// This overrides the visibility set above. Editing is offered only for flag "user" and a
		// difference of 0, 1 or 2; a negative difference also hides it.
		if (days >= 0 && days <= 2 && flag.equals("user")) {
			/**
			 * 只能修改三天以内的日志
			 */
			tv_c.setVisibility(View.VISIBLE);
		} else {
			tv_c.setVisibility(View.GONE);
		}
		tv_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**
				 * 按钮显示“修改”时进入编辑状态，显示“完成”时提交修改并回到“修改”状态
				 */
				if (tv_c.getText().equals("修改")) {
					tv_c.setText("完成");
					String amtem = lv_am.getText().toString();
					String pmtem = lv_pm.getText().toString();
					/**
					 * 1、上、下午都填写的，都可编辑，光标在最后
					 */
					if (amtem != null && amtem.length() != 0
							&& pmtem != null && pmtem.length() != 0) {
						lv_am.setEnabled(true);
						lv_am.setSelection(amtem.length());
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmtem.length());
					}
					/**
					 * 2 、只有一项填写的，则哪项不为空的可编辑，光标显示在最后，另一项则不可编辑
					 */
					else if (amtem != null && amtem.length() != 0 && (pmtem == null || pmtem.length() <= 0)) {
						lv_am.setEnabled(true);
						lv_am.setSelection(amtem.length());
						lv_pm.setEnabled(false);
					}else if(pmtem != null && pmtem.length() != 0 && (amtem == null || amtem.length() <= 0)){
						lv_pm.setEnabled(true);
						lv_pm.setSelection(pmtem.length());
						lv_am.setEnabled(false);
					}
				} else {
					// Both fields are disabled before updateLog's thread reads their text. The
					// request is sent without waiting; the handler's code 1 branch reports the
					// outcome. The shared StaticParam.LOG_FLAG is set to 1 right after the request
					// starts.
					tv_c.setText("修改");
					lv_am.setEnabled(false);
					lv_pm.setEnabled(false);
					updateLog();
					StaticParam.LOG_FLAG = 1;
				}
			}
		});
		this.sv_am = (ScrollListView) this.findViewById(R.id.sv_am);
		this.sv_pm = (ScrollListView) this.findViewById(R.id.sv_pm);
		this.sv_am.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The editor opens only for a review whose review_portid equals the current
				// USER_PORT_ID, compared as strings. It passes dailyType "1", the same value
				// addReview sends for morning. Returning false leaves the long click unconsumed.
				if (aList.get(position).getReview_portid()
						.equals(String.valueOf(StaticParam.USER_PORT_ID))) {
					Intent intent = new Intent();
					intent.setClass(mContext, ReviewUpdateActivity.class);
					intent.putExtra("dailyid", dailyid);
					intent.putExtra("dailyType", "1");
					intent.putExtra("reviewContent", aList.get(position)
							.getReview_content());
					startActivity(intent);
				}
				return false;
			}
		});
		this.sv_pm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works the same as the morning list, but indexes pList and passes dailyType "2".
				if (pList.get(position).getReview_portid()
						.equals(String.valueOf(StaticParam.USER_PORT_ID))) {
					Intent intent = new Intent();
					intent.setClass(mContext, ReviewUpdateActivity.class);
					intent.putExtra("dailyid", dailyid);
					intent.putExtra("dailyType", "2");
					intent.putExtra("reviewContent", pList.get(position)
							.getReview_content());
					startActivity(intent);
				}
				return false;
			}
		});
		et_content = (EditText) this.findViewById(R.id.et_content);
		rl_bottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);
		tv_submit = (TextView) this.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Input that is only whitespace counts as empty. addReview sends the same trimmed
				// text.
				if (et_content.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "请输入点评内容", Toast.LENGTH_SHORT)
							.show();
				} else {
					addReview();
				}
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Handles only SHOW_DATAPICK, opening the Activity-managed dialog with id DATE_DIALOG_ID.
	 */
	Handler saleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	private void getData() {
		// The progress dialog is indeterminate and cancelable. The handler's code 0 branch
		// dismisses it when the reply arrives.
		progressDialog = ProgressDialog.show(this, "请稍等...", "正在加载信息详情...",
				true, true);
		new Thread() {
			public void run() {
				JSONObject requestJSON = new JSONObject();
				try {
					// If building the request throws JSONException, no message is posted and the
					// handler never runs for this load.
					requestJSON.put("dailyid", dailyid);
					JSONObject jsonResult = PublicMethodDao.getData("mGetDailyDetail",
							requestJSON);
					Message message = new Message();
					message.what = 0;
					message.obj = jsonResult;
					handler.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 修改日志
	 */
	public void updateLog() {
		// Both EditTexts are read on the background thread at send time. trim also strips the two
		// leading spaces that the code 0 branch adds for display. keyid names the log being
		// updated, with contentType 1.
		new Thread() {
			public void run() {
				try {
					JSONObject requestJSON = new JSONObject();
					String content1 = lv_am.getText().toString().trim();
					String content2 = lv_pm.getText().toString().trim();
					requestJSON.put("content1", lv_am.getText().toString()
							.trim());
					requestJSON.put("content2", lv_pm.getText().toString()
							.trim());
					requestJSON.put("contentType", 1);
					requestJSON.put("keyid", dailyid);
					JSONObject jsonResult = PublicMethodDao.getData("mUpdateDWM",
							requestJSON);
					Message message = new Message();
					message.what = 1;
					message.obj = jsonResult;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Each request thread sends its own result in the message's obj, so a reply is read together
	 * with the request that made it. The detail load starts the review load
	 * only after its own result has been read. Codes: 0 detail, 1 log update, 3 review list, 4 new
	 * review.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is null when PublicMethodDao.getData returned null. Every branch checks for
			// that and falls through to its failure dialog.
			JSONObject jsonResult = (JSONObject) msg.obj;
			// Update reply handling: 0 shows success and finishes the screen on OK. 1301, 1302 and
			// 1303 show the server's errorDesc and keep the screen open. Any other reply shows the
			// generic load-failure text.
			if (msg.what == 1) {
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage("修改成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												finish();
											}
										}).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1301) {
						String errorcode = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1302) {
						String errorcode = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 1303) {
						String errorcode = jsonResult.getString("errorDesc");
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else {
						new AlertDialog.Builder(LogView.this).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0) {
				// Dismisses the dialog that getData opened, on success and on failure replies
				// alike.
				progressDialog.dismiss();
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						JSONObject temp = jsonResult.getJSONObject("result");
						amcontent = temp.getString("amContent");
						pmcontent = temp.getString("pmContent");
						// Each half gets a two-space indent and is set only when non-empty. An
						// empty half leaves its field as it was, so the edit button's emptiness
						// checks still see it as empty.
						if (amcontent != null && amcontent.length() != 0) {
							lv_am.setText("  " + amcontent);
						}
						if (pmcontent != null && pmcontent.length() != 0) {
							lv_pm.setText("  " + pmcontent);
						}
						// Reviews are requested only after a successful detail reply. A failed
						// detail load leaves the review lists as they were.
						getReview();
					} else {
						new AlertDialog.Builder(LogView.this).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				// Shows the same dialogs as code 4, but OK after a success finishes the screen
				// instead of reloading.
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage("点评成功")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												finish();
											}
										}).show();
					} else {
						new AlertDialog.Builder(LogView.this).setTitle("提示")
								.setMessage("点评失败，请重试")
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				// getReview opens no dialog of its own, so this dismisses the one already closed
				// by code 0. Dismissing a dialog that is not showing has no effect.
				progressDialog.dismiss();
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						JSONObject result = jsonResult.getJSONObject("result");
						JSONArray aArray = result.getJSONArray("amReview");
						JSONArray pArray = result.getJSONArray("pmReview");
						// Fresh lists and fresh adapters are built on each load, so reviews from
						// an earlier load never pile up.
						aList = new ArrayList<ReviewDao>();
						pList = new ArrayList<ReviewDao>();
						// Every row must carry all five keys read below. A missing key makes
						// getString throw JSONException, which ends this branch.
						for (int i = 0; i < aArray.length(); i++) {
							JSONObject row = (JSONObject) aArray.get(i);
							ReviewDao aItem = new ReviewDao();
							aItem.setId(row.getString("id"));
							aItem.setReview_content(row
									.getString("review_content"));
							aItem.setReview_time(row.getString("review_time"));
							aItem.setReview_username(row
									.getString("review_username"));
							aItem.setReview_portid(row
									.getString("review_portid"));
							aList.add(aItem);
						}
						for (int i = 0; i < pArray.length(); i++) {
							JSONObject row = (JSONObject) pArray.get(i);
							ReviewDao pItem = new ReviewDao();
							pItem.setId(row.getString("id"));
							pItem.setReview_content(row
									.getString("review_content"));
							pItem.setReview_time(row.getString("review_time"));
							pItem.setReview_username(row
									.getString("review_username"));
							pItem.setReview_portid(row
									.getString("review_portid"));
							pList.add(pItem);
						}
						amAdapter = new LogInfoReviewAdapter(mContext, aList);
						pmAdapter = new LogInfoReviewAdapter(mContext, pList);
						sv_am.setAdapter(amAdapter);
						sv_pm.setAdapter(pmAdapter);
						amAdapter.notifyDataSetChanged();
						pmAdapter.notifyDataSetChanged();
					} else {
						new AlertDialog.Builder(LogView.this).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						// On success, OK calls getData. That reloads the detail and then, through
						// code 0, the review lists that include the new review.
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("点评成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										getData();
									}
								}).show();
					} else {
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("点评失败，请重试")
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Called from the code 0 branch. It posts code 3 with whatever reply came back, including a
	 * null one.
	 */
	public void getReview() {
		new Thread() {
			public void run() {
				try {
					JSONObject requestJSON = new JSONObject();
					requestJSON.put("dailyid", dailyid);
					JSONObject jsonResult = PublicMethodDao.getData("mGetLeaderReview",
							requestJSON);
					Message message = new Message();
					message.what = 3;
					message.obj = jsonResult;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * dailyType is review_type, set by the last tapped review button: "1" for morning, "2" for
	 * afternoon.
	 */
	private void addReview() {
		new Thread() {
			public void run() {
				try {
					JSONObject requestJSON = new JSONObject();
					requestJSON.put("reviewContent", et_content.getText()
							.toString().trim());
					requestJSON.put("dailyid", dailyid);
					requestJSON.put("dailyType", review_type);
					JSONObject jsonResult = PublicMethodDao.getData("mInsertLeaderReview",
							requestJSON);
					Message message = new Message();
					message.what = 4;
					message.obj = jsonResult;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs after onCreate and on every return to this screen, such as coming back from
	 * ReviewUpdateActivity. Each run reloads the log and its reviews and opens a new progress
	 * dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * Click listener meant for a date button. Message.what defaults to 0, which equals
	 * SHOW_DATAPICK, so the posted message opens the dialog whichever view was clicked.
	 */
	class DateButtonOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Message m = new Message();
			if (ib_date.equals((Button) v)) {
				m.what = SHOW_DATAPICK;
			}
			saleHandler.sendMessage(m);
		}
	}
}
