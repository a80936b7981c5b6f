/*
 * Lets the user write a log entry, pick its type with radio buttons and, when permitted, choose
 * the person it is filed for from a spinner, then sends it to the server. onCreate wires the
 * views. The radio listener sets the type code in stauts, swaps the two tip texts and calls
 * setAdapter, which switches the spinner between the normal agent list and the contact list and
 * resets agentPortid to the first entry. On submit a blocking wait dialog appears, then submit
 * runs the request on a new thread, stores the reply in jsonResult and posts message 1 or 2 to
 * handler, which dismisses the dialog and shows the result.
 */
package com.zenvilix.byoa.newlog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理人添加页面
 * 实现原始汇报日志跟代理人共用这个界面
 */
public class LogPersonsAddActivity extends BaseActivity {
    public static final String TAG = "xx";
    public static final int CAMERA_RESULT = 8888;
    public static final int TO_SELECT_PHOTO = 3;
    private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_DATAPICK = 0;

    private LinearLayout ll_time;

    private TextView tv_tip1;
    private TextView tv_tip2;
    /**
     * The tx_tip strings are fill-in deadlines shown in tv_tip1, and the xg_tip strings are edit
     * windows shown in tv_tip2. Their numbers follow the radio order: morning log, afternoon log,
     * weekly plan, weekly summary, monthly plan.
     */
    private String tx_tip1 = "必填，请于当天填报个人上午工作日志。";
    private String tx_tip2 = "必填，请于当天填报个人下午工作日志。";

    private String tx_tip3 = "必填，请于每周五、六、日24点前填报个人周工作计划。";
    private String tx_tip4 = "必填，填报单位上周工作总结。";
    private String tx_tip5 = "必填，请于每月25日至最后一天24点前填报个人下月工作计划。";


    private String xg_tip1 = "填报后，当天23点前均可修改。";
    private String xg_tip2 = "填报后，当天23点前均可修改。";

    private String xg_tip3 = "填报后，下周一8点前可修改。";
    private String xg_tip4 = "填报后，周日24点前均可修改。";
    private String xg_tip5 = "填报后，每月1日8点前可修改。";

    private RadioGroup mRg;
    /**
     * The contentType code sent to the server. It defaults to "1", and the radio listener maps
     * orderBy1..5 to "1", "2", "3", "6" and "4".
     */
    private String stauts;
    private LinearLayout ll_se;//代理人选择框布局
    private Spinner spinner;
    /**
     * Without agent rights this is the user's own USER_PORT_ID. Otherwise it is looked up in
     * PERSONS_MAP or RMP_MAP by a displayed name.
     */
    private String agentPortid;//提交时的代理人参数

    private ArrayAdapter<String> arr_normal_adapter;//正常显示的代理人列表数据填充器
    private ArrayAdapter<String> arr_rmp_adapter;//联络人下显示的

    private String content;//日志内容
    private EditText edit;
    private Button pd;
    private Dialog progressDialog;

    private List<String> list = new ArrayList<String>();

    private int mYear;
    private int mMonth;
    private int mDay;


    private JSONObject jsonResult;//返回的Json对象


    private boolean textFlag = true;


    /**
     * Tells the spinner listener which name list and map the selected position indexes.
     */
    private boolean isRMP = false;//判断当前是否为联络人

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.log_persons_add);

        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        // The time row stays hidden. The date sent is computed by getTime at submit time, not
        // entered by the user.
        ll_time.setVisibility(View.GONE);

        ll_se = (LinearLayout) this.findViewById(R.id.ll_se);//选择代理人的布局框

        // With AGENT_RIGHT 0 the selector is hidden and logs go under the user's own id. Otherwise
        // the first name is preselected, so PERSONS_NAME_LIST must not be empty or get(0) throws.
        if (LogStaticParam.AGENT_RIGHT == 0) {//代理人权限 0无 1有
            ll_se.setVisibility(View.GONE);

            agentPortid = LogStaticParam.USER_PORT_ID;
        } else {
            agentPortid = LogStaticParam.PERSONS_MAP.get(LogStaticParam.PERSONS_NAME_LIST.get(0));
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ImageButton itn = (ImageButton) this.findViewById(R.id.back_btn);
        TextView tv = (TextView) this.findViewById(R.id.top_title);

        tv.setText("添加日志");


        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_tip1.setText(tx_tip1);
        // These tips match the default type "1" set further down, the same texts the orderBy1
        // branch shows.
        tv_tip2.setText(xg_tip1);

        edit = (EditText) this.findViewById(R.id.log_info);

        TextView ls = (TextView) this.findViewById(R.id.logadd_submit);


        //返回按钮/关闭页面

        itn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        //日志填报提交

        ls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edit = (EditText) findViewById(R.id.log_info);
                // content is kept in a field because the worker thread in submit reads it later.
                // trim makes whitespace-only input count as empty.
                content = edit.getText().toString().trim();

                if (content == null || content.length() == 0) {
                    new AlertDialog.Builder(LogPersonsAddActivity.this)
                            .setTitle("提示")
                            .setMessage("内容不能为空！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    return;
                } else {
                    // 显示提交数据对话框
                    showDialog();
                    //提交数据
                    submit();

                }

            }
        });


        // Both adapters wrap the static name lists directly. The normal one is attached first,
        // which matches isRMP starting false.
        spinner = (Spinner) this.findViewById(R.id.spinner);
        // 正常情况下的代理人数据
        arr_normal_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                LogStaticParam.PERSONS_NAME_LIST);
        // 联络人下的代理人数据
        arr_rmp_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                LogStaticParam.RMP_NAME_LIST);


        arr_normal_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arr_rmp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(arr_normal_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

                // arg2 is a position in whichever adapter is attached, so it must index the
                // matching list. For example, with the contact list showing, position 2 reads
                // RMP_NAME_LIST.get(2) and looks that name up in RMP_MAP.
                if (isRMP) {
                    agentPortid = LogStaticParam.RMP_MAP.get(LogStaticParam.RMP_NAME_LIST.get(arg2));
                } else {
                    // Without agent rights the chosen position is ignored and the user's own id is
                    // kept.
                    if (LogStaticParam.AGENT_RIGHT == 0) {
                        agentPortid = LogStaticParam.USER_PORT_ID;
                    } else {
                        agentPortid = LogStaticParam.PERSONS_MAP.get(LogStaticParam.PERSONS_NAME_LIST.get(arg2));
                    }

                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        //选择点击事件
        mRg = (RadioGroup) this.findViewById(R.id.orderBy);

        // Matches the tips set above, so an untouched radio group submits a morning log.
        stauts = "1";

        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each branch sets the code, both tips and the list. setAdapter also resets
                // agentPortid to the first entry, so a spinner choice made under the previous type
                // is dropped.
                if (checkedId == R.id.orderBy1) {
                    stauts = "1";//日志
                    tv_tip1.setText(tx_tip1);
                    tv_tip2.setText(xg_tip1);
                    setAdapter(false);
                }
                if (checkedId == R.id.orderBy2) {
                    stauts = "2";//日志
                    tv_tip1.setText(tx_tip2);
                    tv_tip2.setText(xg_tip2);
                    setAdapter(false);
                }
                if (checkedId == R.id.orderBy3) {
                    stauts = "3";//周计划
                    tv_tip1.setText(tx_tip3);
                    tv_tip2.setText(xg_tip3);
                    setAdapter(false);
                }
                if (checkedId == R.id.orderBy4) {
                    // The weekly summary is sent as "6", not "4". It is the only type that
                    // switches to the contact list, when the user has contact (RMP) rights.
                    stauts = "6";//周总结
                    tv_tip1.setText(tx_tip4);
                    tv_tip2.setText(xg_tip4);

                    // The contact list is used only when RMP_RIGHT is nonzero. Otherwise this
                    // behaves like the other types.
                    setAdapter(LogStaticParam.RMP_RIGHT != 0);//联络人权限控制
                }
                if (checkedId == R.id.orderBy5) {
                    stauts = "4";//月计划
                    tv_tip1.setText(tx_tip5);
                    tv_tip2.setText(xg_tip5);
                    setAdapter(false);
                }
            }
        });

    }





    /**
     * 提交数据
     */
    public void submit() {

        // The request runs off the main thread. Its result comes back through the jsonResult field
        // plus a message, since UI calls belong on the main thread.
        new Thread() {

            @Override
            public void run() {

                try {
                    JSONObject params = new JSONObject();

                    params.put("agentPortid", agentPortid);
                    params.put("content", content);
                    params.put("contentType", stauts);
                    // stauts and agentPortid are read here, at send time, so they reflect the last
                    // radio and spinner changes before the tap.
                    params.put("add_day",getTime());
                    // The reply may be null. The handler treats a null reply as a failure rather
                    // than success.
                    jsonResult = HttpComm.getData("mInsertDWM", params);

                    System.out.println("代理人添加接口请求参数：" + params.toString());

                    Message paramMessage = new Message();
                    // what = 1 only means a reply was obtained. The handler decides from errorCode
                    // whether it succeeded.
                    paramMessage.what = 1;
                    handler.sendMessage(paramMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // what = 2 makes the handler show the generic failure alert.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }


    /**
     * 返回消息处理器
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The wait dialog is dismissed for every message, even when jsonResult is null. In
            // that case a failure alert is shown.
            progressDialog.dismiss();
            switch (msg.what) {
                case 1: {
                    try {
                        // There are three outcomes: errorCode 0 shows success, a nonzero errorCode
                        // shows the server's errorDesc, and a null reply shows the generic
                        // failure.
                        if (jsonResult != null
                                && jsonResult.getInt("errorCode") == 0) {

                            new AlertDialog.Builder(LogPersonsAddActivity.this)
                                    .setTitle("提示").setMessage("添加成功")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // LOG_FLAG is set only after the user confirms the
                                                    // success alert, just before the page closes.
                                                    LogStaticParam.LOG_FLAG = 1;
                                                    finish();

                                                }
                                            }).show();
                        } else if (jsonResult != null
                                && jsonResult.getInt("errorCode") != 0) {

                            String errorcode = jsonResult
                                    .getString("errorDesc");

                            new AlertDialog.Builder(LogPersonsAddActivity.this)
                                    .setTitle("提示").setMessage(errorcode)
                                    .setPositiveButton("确定", null).show();
                        } else {
                            showSubmitFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
                case 2:
                    showSubmitFailed();
                    break;
            }
        }
    };

    /**
     * 提交失败提示
     */
    private void showSubmitFailed() {
        // Shared by the null-reply case and the exception path from submit, so both show the same
        // retry message.
        new AlertDialog.Builder(LogPersonsAddActivity.this)
                .setTitle("提示").setMessage("提交失败，请稍后重试")
                .setPositiveButton("确定", null).show();
    }


    /**
     * 获得当日时间
     *
     * @return
     */
    private String getTime() {

        Date date = new Date();
        String stringDate;

        // The current time is loaded into a calendar so a day can be added with correct month and
        // year rollover.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        // Only the code "51" shifts the date one day forward. Calendar.add carries over, so the
        // last day of a month becomes day 1 of the next month.
        if(stauts.equals("51")){
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        date = cal.getTime();


        // The date is formatted in the device's default time zone with zero padding, so the ninth
        // day of the third month gives month "03" and day "09".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        stringDate = df.format(date);


        return stringDate;
    }


    /**
     * 显示等待对话框
     */
    private void showDialog() {
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        // The dialog cannot be cancelled, so the back key won't close it. Only the handler's
        // dismiss removes it once a message arrives.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("   提交中    ");
        progressDialog.show();
    }


    /**
     * 切换代理人列表：true 为联络人列表，false 为正常代理人列表
     */
    private void setAdapter(boolean isTrue) {
        if (isTrue) {
            // The first contact is preselected, which requires RMP_NAME_LIST to be non-empty.
            spinner.setAdapter(arr_rmp_adapter);
            agentPortid = LogStaticParam.RMP_MAP.get(LogStaticParam.RMP_NAME_LIST.get(0));
            ll_se.setVisibility(View.VISIBLE);
            isRMP = true;
        } else {
            // This branch repeats onCreate's initial choice of visibility and agentPortid, so
            // returning from the weekly summary restores the normal state.
            spinner.setAdapter(arr_normal_adapter);
            isRMP = false;
            if (LogStaticParam.AGENT_RIGHT == 0) {
                ll_se.setVisibility(View.GONE);
                agentPortid = LogStaticParam.USER_PORT_ID;
            } else {
                ll_se.setVisibility(View.VISIBLE);
                agentPortid = LogStaticParam.PERSONS_MAP.get(LogStaticParam.PERSONS_NAME_LIST.get(0));
            }
        }
    }
}
