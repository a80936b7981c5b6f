/*
 * Lets the user edit the review text of a daily entry identified by the intent extras dailyid,
 * dailyType and reviewContent. Tapping submit rejects blank text; otherwise it shows a blocking
 * progress dialog and calls review(), which sends the request on a worker thread through
 * PublicMethodDao.getData. The worker stores the response in jsonResult and posts message 1 to
 * handler. On the UI thread, handler dismisses the dialog and shows a success or failure alert;
 * the activity closes after the user confirms success.
 */
package com.zenvilix.byoa.newlog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.log.PublicMethodDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评修改
 */
@SuppressLint("HandlerLeak")
public class ReviewUpdateActivity extends BaseActivity {
    private Context mContext;
    private int dailyid;
    private String dailyType;
    private String reviewContent;
    private ImageButton back_btn;
    private TextView tv_submit;
    private EditText et_content;
    /**
     * Written by the worker thread and read by handler; null means the request threw.
     */
    private JSONObject jsonResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reviewupdate);
        // The launching intent must carry extras; a missing dailyid reads as 0 through
        // Bundle.getInt.
        Bundle localBundle = getIntent().getExtras();
        dailyid = localBundle.getInt("dailyid");
        dailyType = localBundle.getString("dailyType");
        reviewContent = localBundle.getString("reviewContent");
        super.onCreate(savedInstanceState);
        back_btn = (ImageButton) findViewById(R.id.ib_back);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.setText(reviewContent);
        tv_submit = (TextView) findViewById(R.id.tv_sub);
        tv_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Trimming makes whitespace-only input count as empty.
                if (et_content.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入点评内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog cannot be cancelled, and it must be assigned before review()
                    // starts because handler dismisses it unconditionally.
                    progressDialog = ProgressDialog.show(mContext, "请稍等...",
                            "信息加载中...", true, false);
                    review();
                }
            }
        });

    }

    private ProgressDialog progressDialog = null;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can show dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:

                    try {
                        // Success needs errorCode 0; a response without errorCode throws
                        // JSONException and ends in the failure alert.
                        if (jsonResult != null
                                && jsonResult.getInt("errorCode") == 0) {
                            new AlertDialog.Builder(mContext).setTitle("提示")
                                    .setMessage("修改成功")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            // The screen closes only after the user acknowledges
                                            // success; on failure it stays open so the text can be
                                            // resubmitted.
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(mContext).setTitle("提示")
                                    .setMessage("修改失败，请重试")
                                    .setPositiveButton("确定", null).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new AlertDialog.Builder(mContext).setTitle("提示")
                                .setMessage("修改失败，请重试")
                                .setPositiveButton("确定", null).show();
                    }

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 点评
     */
    public void review() {

        new Thread() {
            public void run() {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("reviewContent", et_content.getText().toString().trim());
                    jsonParam.put("dailyid", dailyid);
                    jsonParam.put("dailyType", dailyType);
                    // The result goes into the field rather than into the message, so handler
                    // reads it from jsonResult.
                    jsonResult = PublicMethodDao.getData("mUpdateLeaderReview",
                            jsonParam);
                    Message localMessage = new Message();
                    localMessage.what = 1;
                    handler.sendMessage(localMessage);

                } catch (Exception localException) {
                    localException.printStackTrace();
                    // Any failure clears the result and still sends message 1, so the progress
                    // dialog is always dismissed and the failure alert shown.
                    jsonResult = null;
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }


}
