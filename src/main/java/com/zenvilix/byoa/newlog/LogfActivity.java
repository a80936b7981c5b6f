/*
 * Shows one day's daily logs grouped by department. The user can step the day back or forward,
 * pick a date, search by unit or person, switch between all and supervised departments, and filter
 * by group. Each load runs loadingData on a worker thread. handler keeps only the latest reply and
 * turns it into three parallel lists: LogDao rows with one header row per department in px order,
 * plus matching morning and afternoon ReviewDao lists. Group names for the filter dialog come from
 * the local SQLite database. selectGroup and selectGroupAll rebuild the lists from the cached
 * reply without a new request. Tapping a log row stores the person's name, department and port id
 * in LogStaticParam statics and opens LogPersonalMainActivity.
 */
package com.zenvilix.byoa.newlog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogTabWidgetAdadter;
import com.zenvilix.byoa.entity.LogDao;
import com.zenvilix.byoa.entity.ReviewDao;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogfActivity extends BaseActivity {

    /**
     * Shown when the reply's errorCode is 1. It is hidden for errorCode 0 or 1000, for a JSON
     * parse failure and for a failed request.
     */
    private TextView tv_tip;

    private TextView tv_log_back;
    private TextView tv_log_go;

    private LinearLayout mLoadLayout;

    /**
     * Shows the current day as month and day only. The back and forward buttons write it
     * zero-padded, such as 03月07日, while updateDisplay writes 3月7日.
     */
    private TextView tv_log_time;

    private Button log_select;

    private Button log_type;

    /**
     * Sent as query_key on every load. It is empty until a search is confirmed, and the trimmed
     * text then stays in use for all later loads, including date steps.
     */
    private String query_key = "";

    /**
     * Sent as query_type: "2" for 全部 (queryTypeIndex 0) and "1" for 分管部门 (index 1). The type
     * dialog always changes the two fields together.
     */
    private String query_type = "2";
    private int queryTypeIndex = 0;

    private Button log_search;

    private Button btn_log_st;

    /**
     * The displayed day in Calendar form, so mMonth runs 0 to 11 and is shown and stored plus one.
     */
    private int mYear;

    private int mMonth;

    private int mDay;

    private ProgressDialog progressDialog = null;

    /**
     * The day sent as daily_day. onCreate and the back and forward buttons write it as zero-padded
     * yyyy-MM-dd; updateDisplay writes it without padding, such as year-3-7.
     */
    private String time;

    /**
     * Set to 1 whenever the day changes and to 0 when a group is ticked. CreatDialog drops the
     * previous tick only while this is 1.
     */
    private int flag = 0;

    /**
     * Becomes true after the first back or forward step, and nothing in this class sets it back to
     * false. The handler reapplies the shown group filter only while it is true.
     */
    private Boolean isSelectDate = false;

    String soapMethod;
    private Context mContext;

    ListView listView;
    private LogTabWidgetAdadter mListViewAdapter;

    List<LogDao> perResult;

    /**
     * Rows for the unfiltered list: for each department in px order, one header row whose fields
     * are "-1" (depid is "-" plus the department id), followed by that department's log rows.
     */
    List<LogDao> LogDaoList = new ArrayList<LogDao>();

    /**
     * The same row layout as LogDaoList, but only for the departments of the chosen group.
     * selectGroup builds it.
     */
    List<LogDao> LogDaoTempList = new ArrayList<LogDao>();

    /**
     * The px part of every key in the reply, sorted ascending. It fixes the order in which
     * departments appear.
     */
    List<Integer> resultList = new ArrayList<Integer>();

    /**
     * Scratch list in selectGroup that holds the px of each chosen department so they can be
     * sorted.
     */
    List<Integer> pxList = new ArrayList<Integer>();

    /**
     * The department-id part of every key, in the order the JSON keys were iterated. Every adapter
     * gets this list unchanged, filtered or not.
     */
    List<String> resultListTemp = new ArrayList<String>();

    List<String> result1 = new ArrayList<String>();

    /**
     * Items for the group dialog: 全部 first, then one name per entry of groupIDL. Dialog item n (n
     * ≥ 1) therefore matches groupIDL index n - 1.
     */
    List<String> groupNameL = new ArrayList<String>();

    /**
     * The dep_groupID of every log row, in list order, duplicates included.
     */
    List<Integer> groupIDLTemp = new ArrayList<Integer>();

    /**
     * groupIDLTemp with duplicates removed, keeping the order in which ids were first seen.
     */
    List<Integer> groupIDL = new ArrayList<Integer>();

    List<String> depL = new ArrayList<String>();

    /**
     * Department ids of the chosen group. selectGroup reorders them by px before building rows.
     */
    List<Integer> resultTempList = new ArrayList<Integer>();

    // 分口名称和分口id
    Map<String, Integer> mapGroup = new HashMap<String, Integer>();

    // px和部门ID
    Map<Integer, String> map = new HashMap<Integer, String>();

    // 部门ID和px
    Map<Integer, Integer> mapTemp = new HashMap<Integer, Integer>();

    // px和完整key的对应关系
    Map<Integer, String> map1 = new HashMap<Integer, String>();

    // 部门ID和完整key的对应关系
    Map<String, String> depMap = new HashMap<String, String>();

    // 部门id和分口id
    Map<String, Integer> gdMap = new HashMap<String, Integer>();

    // 上午和下午的批阅
    List<ReviewDao> amList = new ArrayList<ReviewDao>();
    List<ReviewDao> pmList = new ArrayList<ReviewDao>();

    /**
     * The result object of the latest accepted reply. selectGroup and selectGroupAll rebuild lists
     * from it without a new request, so they always show the data of the last successful load.
     */
    private JSONObject result;
    /**
     * Scratch: the log array of the department currently being read.
     */
    private JSONArray info;

    private TextView listViewNullText;

    // This counts loads, so handler can tell the reply of the latest one.
    private int loadSeq = 0;

    private ListView areaCheckListView;

    private String[] areas;

    private boolean[] areaState;

    private static final int SHOW_DATAPICK = 0;

    private static final int DATE_DIALOG_ID = 1;

    private static final int DIALOG_1 = 1;
    private String[] mItems;

    // 界面显示的部门分口id
    private int GroupIdTemp;
    /**
     * Index of the last tick in the group dialog, or -1 for none. The 确定 button does nothing while
     * it is -1.
     */
    int mSingleChoiceID = -1;
    private int datetime;
    private String cDate;

    /**
     * updateDisplay opens its own progress dialog only when this is non-zero; nothing in this
     * class changes it from 0.
     */
    private int Flag_fir = 0;
    String perXmlStr = "";


    /**
     * The callback used by the spinners to set the date
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // DatePickerDialog passes a zero-based month, which matches mMonth, so the values are
        // stored as given. updateDisplay then reloads the list for the new day.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    private Thread mThread;

    /**
     * The date dialog is opened through this handler, so showDialog runs on the main thread after
     * the click returns.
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

    /**
     * Initialize components
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = LogfActivity.this;

        setContentView(R.layout.log_f);

        tv_tip = (TextView) findViewById(R.id.tv_tip);

        listView = (ListView) findViewById(R.id.log_listview);
        // The adapter starts with the empty shared lists. The handler and updateDisplay later
        // clear and refill these lists and set a new adapter.
        mListViewAdapter = new LogTabWidgetAdadter(mContext, LogDaoList,
                resultListTemp, amList, pmList);
        listView.setAdapter(mListViewAdapter);

        // 当前日期
        Date now = new Date();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, so the first request below has a day before updateDisplay
        // runs.
        time = dateFormat.format(now);

        // handler dismisses this dialog when the latest load finishes or fails. Later loads each
        // open a new dialog the same way.
        progressDialog = ProgressDialog.show(LogfActivity.this, "请稍等...",
                "信息加载中...", true, false);

        // 实现日历
        tv_log_time = (TextView) findViewById(R.id.log_listall_time);

        // 分口
        log_select = (Button) findViewById(R.id.log_select);
        log_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreatDialog(DIALOG_1);
            }
        });

        // 查询
        log_search = (Button) findViewById(R.id.log_search);
        log_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The text is read only when 确定 is pressed. An empty entry sets query_key back to
                // empty, which sends an unrestricted query.
                final EditText editText = new EditText(LogfActivity.this);
                new AlertDialog.Builder(LogfActivity.this)
                        .setTitle("输入单位或人员查询").setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                query_key = editText.getText().toString().trim();

                                // Resetting the label to 选择分口 makes the handler's reapply check
                                // fail, so the searched result is shown unfiltered.
                                log_select.setText("选择分口");
                                loadingData();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        // 查询的是分口还是所有
        log_type = (Button) findViewById(R.id.log_type);
        log_type.setText("全部");
        log_type.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        LogfActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("请选择分类");
                final String[] typeItems = {"全部", "分管部门"};
                // queryTypeIndex preselects the current choice. Picking an item only updates
                // queryTypeIndex and query_type; the label and the reload wait for 确定.
                builder.setSingleChoiceItems(typeItems, queryTypeIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                queryTypeIndex = which;
                                if (queryTypeIndex == 0) {
                                    query_type = "2";
                                } else {
                                    query_type = "1";
                                }
                            }
                        });
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                              if(query_type.equals("1")){
                                  log_type.setText("分管部门");
                              } else {
                                  log_type.setText("全部");
                              }
                                // A new progress dialog is opened because the handler dismisses
                                // progressDialog when this load's reply is handled.
                                progressDialog = ProgressDialog.show(
                                        LogfActivity.this, "请稍等...",
                                        "信息加载中...", true, false);
                                loadingData();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        });
                builder.show();
            }
        });

        // 减小时间段
        tv_log_back = (TextView) findViewById(R.id.tv_back);
        tv_log_back.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View arg0) {

                // LOG_F_TIME holds the shown day as an eight-digit yyyyMMdd number, and the fixed
                // substrings below depend on exactly that length. updateDisplay writes it
                // zero-padded.
                String dateStr = String.valueOf(LogStaticParam.LOG_F_TIME);
                String yearStr = dateStr.substring(0, 4);
                String monthStr = dateStr.substring(4, 6);
                if (String.valueOf(LogStaticParam.LOG_F_TIME).substring(4, 5)
                        .equals("0")) {
                    monthStr.replace("0", "");
                }

                String dayStr = dateStr.substring(6, 8);
                if (String.valueOf(LogStaticParam.LOG_F_TIME).substring(6, 7)
                        .equals("0")) {
                    dayStr.replace("0", "");
                }

                StringBuilder temp = new StringBuilder();
                temp.append(yearStr + "-");
                temp.append(monthStr + "-");
                temp.append(dayStr);

                // Rebuilt as yyyy-MM-dd so it matches df's parse pattern.
                String log_time = temp.toString();

                // 设置日期格式
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(df.parse(log_time));
                    // Calendar.add carries across month and year ends, so stepping back from the
                    // first of a month gives the last day of the month before.
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    Date date = cal.getTime();

                    String dateStr1 = df.format(date);
                    time = dateStr1;
                    // Removing the dashes gives yyyyMMdd again, so fixed substrings pick out year,
                    // month and day.
                    String dateStr2 = dateStr1.replace("-", "");

                    String yearStr1 = dateStr2.substring(0, 4);
                    String monthStr1 = dateStr2.substring(4, 6);
                    String dayStr1 = dateStr2.substring(6, 8);

                    // 更新时间
                    mDay = Integer.parseInt(dayStr1);
                    // Calendar months are zero-based, so the two-digit month 03 becomes mMonth 2.
                    mMonth = Integer.parseInt(monthStr1) - 1;
                    mYear = Integer.parseInt(yearStr1);
                    // the month a person's logs open on follows the day shown
                    LogStaticParam.LOG_YEAR = mYear;
                    LogStaticParam.LOG_MONTH = mMonth + 1;

                    Log.i("月份", String.valueOf(mMonth));

                    // Uses the padded strings, so the label reads 03月07日 here but 3月7日 when
                    // updateDisplay writes it.
                    tv_log_time.setText(new StringBuilder()
                            .append(monthStr1 + "月")
                            .append(dayStr1 + "日"));

                    StringBuilder sb = new StringBuilder();
                    sb.append(dateStr2);
                    // Stored back so the next back or forward step starts from this day.
                    LogStaticParam.LOG_F_TIME = Integer.valueOf(sb.toString());

                    progressDialog = ProgressDialog.show(LogfActivity.this,
                            "请稍等...", "信息加载中...", true, false);

                    // Lets the handler reapply the group still shown on log_select once this day's
                    // data arrives. This step does not reset that label.
                    isSelectDate = true;

                    // The group list is rebuilt from the new reply, so the next group dialog opens
                    // with no tick.
                    flag = 1;

                    // 更新数据
                    loadingData();
                } catch (ParseException e) {

                    e.printStackTrace();
                }

            }
        });

        // 增大时间段
        tv_log_go = (TextView) findViewById(R.id.tv_go);
        tv_log_go.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View arg0) {

                // Works like the back button but adds one day; the date format and month handling
                // are the same.
                String dateStr = String.valueOf(LogStaticParam.LOG_F_TIME);
                String yearStr = dateStr.substring(0, 4);
                String monthStr = dateStr.substring(4, 6);
                if (String.valueOf(LogStaticParam.LOG_F_TIME).substring(4, 5)
                        .equals("0")) {
                    monthStr.replace("0", "");
                }

                String dayStr = dateStr.substring(6, 8);
                if (String.valueOf(LogStaticParam.LOG_F_TIME).substring(6, 7)
                        .equals("0")) {
                    dayStr.replace("0", "");
                }

                String log_time = yearStr + "-" + monthStr + "-" + dayStr;
                // 设置日期格式
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date dd = df.parse(log_time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dd);
                    // Adding one day to the last day of a month gives the first of the next,
                    // because Calendar carries the overflow.
                    calendar.add(Calendar.DAY_OF_MONTH, +1);

                    String dateStr1 = df.format(calendar.getTime());
                    time = dateStr1;
                    String dateStr2 = dateStr1.replace("-", "");

                    String yearStr1 = dateStr2.substring(0, 4);
                    String monthStr1 = dateStr2.substring(4, 6);
                    String dayStr1 = dateStr2.substring(6, 8);

                    // 更新时间
                    mDay = Integer.parseInt(dayStr1);
                    mMonth = Integer.parseInt(monthStr1) - 1;
                    mYear = Integer.parseInt(yearStr1);
                    // the month a person's logs open on follows the day shown
                    LogStaticParam.LOG_YEAR = mYear;
                    LogStaticParam.LOG_MONTH = mMonth + 1;

                    Log.i("月份", String.valueOf(mMonth));

                    tv_log_time.setText(new StringBuilder()
                            .append(monthStr1 + "月")
                            .append(dayStr1 + "日"));

                    StringBuilder sb = new StringBuilder();
                    sb.append(dateStr2);
                    LogStaticParam.LOG_F_TIME = Integer.valueOf(sb.toString());

                    progressDialog = ProgressDialog.show(LogfActivity.this,
                            "请稍等...", "信息加载中...", true, false);

                    flag = 1;

                    isSelectDate = true;

                    // 更新数据
                    loadingData();
                } catch (ParseException e) {

                    e.printStackTrace();
                }

            }
        });

        // 选择日期
        btn_log_st = (Button) findViewById(R.id.log_selectdate);
        btn_log_st.setOnClickListener(new DateButtonOnClickListener());

        // Seeds the picker fields with today. setDateTime below sets them again and reloads
        // through updateDisplay.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        log_select.setText("选择分口");
        // 更新时间

        loadingData();

        setDateTime();
    }

    /**
     * 设置日期 利用StringBuffer追加
     */
    private void setDateTime() {
        // Resets the displayed day to today and reloads through updateDisplay. LOG_MONTH is set
        // here to the zero-based month, but updateDisplay overwrites it at once with mMonth + 1.
        final Calendar calendar = Calendar.getInstance();

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        LogStaticParam.LOG_YEAR = mYear;
        LogStaticParam.LOG_MONTH = mMonth;
        updateDisplay();
    }

    /**
     * The request runs off the main thread. The result travels in the message, and handler uses
     * only the reply of the latest load. what 1 means the call returned; what 2 means it threw.
     */
    public void loadingData() {
        // The sequence number is taken on the calling thread before the worker starts, so this
        // reply is tied to this call. Any later call raises loadSeq and makes this reply stale.
        final int seq = ++loadSeq;
        new Thread() {

            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    // time, query_key and query_type are read when the thread runs, not when
                    // loadingData was called.
                    param.put("daily_day", time);
                    param.put("in_depart_person", "0");
                    param.put("query_key", query_key);
                    param.put("query_type", query_type);

                    // Any exception while building the request or inside HttpComm.getData leads to
                    // a what 2 message. A null return is still sent as what 1, and the handler
                    // then only closes the dialog.
                    JSONObject data = HttpComm.getData("mGetDailyRights", param);
                    Log.i("mGetDailyRights---请求参数", param.toString());
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = seq;
                    message.obj = data;
                    // handler was created on the main thread, so handleMessage runs there and may
                    // touch views.
                    handler.sendMessage(message);
                } catch (Exception localException) {
                    localException.printStackTrace();
                    Log.i("localException", localException.toString());
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = seq;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * The handler for async events
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A reply from an older load is dropped entirely. A slow earlier request therefore
            // cannot overwrite the list for the current day, search or type.
            if (msg.arg1 != loadSeq) {
                return;
            }
            if (msg.what == 1) {
                JSONObject jsonResult = (JSONObject) msg.obj;

                try {
                    if (jsonResult != null) {
                        System.out.println("mGetDailyRights返回数据："
                                + jsonResult.toString());
                        // errorCode 0 and 1 both carry data, and 1 also shows tv_tip. 1000 hides
                        // both tip and list. Any other code leaves the views as they were, and
                        // finally still closes the progress dialog.
                        if (jsonResult.getInt("errorCode") == 0
                                || jsonResult.getInt("errorCode") == 1) {
                            if (jsonResult.getInt("errorCode") == 1) {
                                tv_tip.setVisibility(View.VISIBLE);
                            } else {
                                tv_tip.setVisibility(View.GONE);
                            }
                            listView.setVisibility(View.VISIBLE);
                            // 清空List集合
                            resultList.clear();
                            resultListTemp.clear();
                            LogDaoList.clear();
                            amList.clear();
                            pmList.clear();

                            // 解析数据
                            result = jsonResult.getJSONObject("result");
                            // Each key has the form px_departmentId. For the key 3_105, map gets 3
                            // → "105", map1 gets 3 → "3_105", mapTemp gets 105 → 3 and depMap gets
                            // "105" → "3_105".
                            @SuppressWarnings("unchecked")
                            Iterator<String> it = result.keys();

                            // 先根据px排序存数据部门id
                            map.clear();
                            map1.clear();
                            depMap.clear();
                            mapTemp.clear();
                            while (it.hasNext()) {
                                String indexName = it.next().toString();
                                String[] keyarr = indexName.split("_");
                                // If two keys share a px, map and map1 keep only the later key,
                                // while resultList holds that px twice.
                                map.put(Integer.parseInt(keyarr[0]), keyarr[1]);
                                map1.put(Integer.parseInt(keyarr[0]), indexName);
                                mapTemp.put(Integer.parseInt(keyarr[1]),
                                        Integer.parseInt(keyarr[0]));

                                result1.add(indexName);
                                resultListTemp.add(keyarr[1]);

                                resultList.add((Integer.parseInt(keyarr[0])));
                                depMap.put(keyarr[1], indexName);
                            }

                            // 排序
                            Collections.sort(resultList);

                            groupIDLTemp.clear();
                            groupIDL.clear();
                            groupNameL.clear();
                            gdMap.clear();
                            for (int i = 0; i < resultList.size(); i++) {
                                // The array is looked up through map1 because the JSON is keyed by
                                // the full px_departmentId, not by px alone.
                                info = result.getJSONArray(map1
                                        .get(resultList.get(i)));
                                // 设置部门标题
                                LogDao ldTmp = new LogDao();
                                ldTmp.setAdd_time("-1"); // add_time
                                ldTmp.setDailyid("-1"); // dailyid
                                ldTmp.setDepid("-" + map.get(resultList.get(i))); // depid
                                ldTmp.setUpdate_time("-1"); // update_time
                                ldTmp.setAdd_day("-1");// add_day
                                ldTmp.setAmContent("-1");
                                ldTmp.setPmContent("-1");
                                ldTmp.setUser_portid("-1");
                                ldTmp.setIs_outside("-1");
                                ldTmp.setPx("-1");
                                LogDaoList.add(ldTmp);
                                // 上下午加空数据
                                ReviewDao amDaoNull = new ReviewDao();
                                amList.add(amDaoNull); // 设置部门标题
                                ReviewDao pmDaoNull = new ReviewDao();
                                pmList.add(pmDaoNull); // 设置部门标题

                                for (int j = 0; j < info.length(); j++) {
                                    JSONObject infoobj = info.getJSONObject(j);
                                    LogDao ld = new LogDao();
                                    ld.setAdd_time(infoobj.getString("add_time")); // add_time
                                    ld.setDailyid(infoobj.getString("dailyid")); // dailyid
                                    ld.setDepid(infoobj.getString("depid")); // depid
                                    ld.setUpdate_time(infoobj
                                            .getString("update_time")); // update_time
                                    ld.setAdd_day(infoobj.getString("add_day"));// add_day
                                    ld.setAmContent(infoobj
                                            .getString("amContent"));
                                    ld.setPmContent(infoobj
                                            .getString("pmContent"));
                                    ld.setUser_portid(infoobj
                                            .getString("view_portid"));// portid
                                    ld.setPx(infoobj.getString("px"));
                                    ld.setIs_outside(infoobj
                                            .getString("is_outside"));
                                    ld.setDisplay_name(infoobj
                                            .getString("display_name"));
                                    // This is overwritten for every log row, so after the loop it
                                    // holds the group of the department's last row. A department
                                    // with no rows gets no gdMap entry.
                                    GroupIdTemp = Integer.parseInt(infoobj.getString("dep_groupID"));
                                    groupIDLTemp.add(GroupIdTemp);

                                    LogDaoList.add(ld);

                                    // 上下午
                                    JSONArray amArray = infoobj
                                            .getJSONArray("amReview");
                                    ReviewDao amDao = new ReviewDao();
                                    // Only the first review in each array is kept. An empty array
                                    // leaves a ReviewDao with unset fields.
                                    if (amArray.length() > 0) {

                                        JSONObject amOj = (JSONObject) amArray
                                                .get(0);
                                        amDao.setId(amOj.getString("id"));
                                        amDao.setReview_content(amOj
                                                .getString("review_content"));
                                        amDao.setReview_time(amOj
                                                .getString("review_time"));
                                        amDao.setReview_username(amOj
                                                .getString("review_username"));
                                    }
                                    amList.add(amDao);

                                    JSONArray pmArray = infoobj
                                            .getJSONArray("pmReview");
                                    ReviewDao pmDao = new ReviewDao();
                                    if (pmArray.length() > 0) {
                                        JSONObject pmOj = (JSONObject) pmArray
                                                .get(0);

                                        pmDao.setId(pmOj.getString("id"));
                                        pmDao.setReview_content(pmOj
                                                .getString("review_content"));
                                        pmDao.setReview_time(pmOj
                                                .getString("review_time"));
                                        pmDao.setReview_username(pmOj
                                                .getString("review_username"));
                                    }
                                    pmList.add(pmDao);

                                }

                                // 部门id和分口id
                                if (info.length() > 0) {
                                    gdMap.put((map.get(resultList.get(i))),
                                            GroupIdTemp);
                                }
                            }

                            // 分组标题
                            for (Integer i : groupIDLTemp) {

                                if (!groupIDL.contains(i)) {
                                    groupIDL.add(i);
                                }
                            }

                            // Group names come from the local database, not from the reply. If two
                            // ids return the same name, mapGroup keeps the later id.
                            DatabaseHelper databaseHelper = new DatabaseHelper(
                                    getApplication());
                            SQLiteDatabase database = databaseHelper
                                    .getReadableDatabase();
                            mapGroup.clear();
                            // groupNameL was cleared above, so 全部 is item 0 of the group dialog
                            // after every accepted reply.
                            groupNameL.add("全部");
                            for (int j = 0; j < groupIDL.size(); j++) {
                                String groupNameTemp = databaseHelper
                                        .queryGroupNameByGroupID(database,
                                                groupIDL.get(j));
                                groupNameL.add(groupNameTemp);
                                mapGroup.put(groupNameTemp, groupIDL.get(j));
                            }

                            // A new adapter is set even though the lists were refilled in place.
                            // setAdapter then attaches the click listener that reads LogDaoList.
                            listView = (ListView) findViewById(R.id.log_listview);
                            mListViewAdapter = new LogTabWidgetAdadter(
                                    mContext, LogDaoList, resultListTemp,
                                    amList, pmList);
                            listView.setAdapter(mListViewAdapter);

                            setAdapter();

                            // 日历中存在分口数据
                            String temp_groupName = log_select.getText()
                                    .toString();
                            // The filter is reapplied to the new result only after a back or
                            // forward step, and only when a real group name is shown that the
                            // new result contains.
                            if (isSelectDate && (!temp_groupName.equals("全部"))
                                    && (!temp_groupName.equals("选择分口"))
                                    && mapGroup.containsKey(temp_groupName)) {
                                // 选择分口的部门显示
                                int groupID = mapGroup.get(temp_groupName);
                                resultTempList.clear();
                                Set<Map.Entry<String, Integer>> set = gdMap
                                        .entrySet();
                                Iterator<Map.Entry<String, Integer>> iterator = set
                                        .iterator();
                                Map.Entry mapentry;
                                while (iterator.hasNext()) {
                                    mapentry = (Map.Entry) iterator.next();
                                    if (Integer.parseInt(String.valueOf(mapentry
                                            .getValue())) == groupID) {
                                        resultTempList.add(Integer
                                                .parseInt(mapentry.getKey()
                                                        .toString()));
                                    }
                                }

                                selectGroup();

                            }

                        } else if (jsonResult.getInt("errorCode") == 1000) {
                            // The list is hidden but not cleared, so the old rows stay in the
                            // lists until the next accepted load.
                            tv_tip.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_tip.setVisibility(View.GONE);
                } finally {

                    // Runs after parse failures as well as after successful parses, so the dialog
                    // never stays open for an accepted what 1 reply.
                    progressDialog.dismiss();
                }
            } else if (msg.what == 2) {
                // A failed request leaves the lists and the list view as they were.
                progressDialog.dismiss();
                tv_tip.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Depth-first search of group's children in child order. Returns the first DatePicker found,
     * or null when group is null or contains none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    /**
     * 日期控件的事件
     */
    private void updateDisplay() {
        // Shown without zero padding: mMonth 2 and mDay 7 give 3月7日.
        tv_log_time.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append((mMonth + 1) + "月").append(mDay + "日"));

        StringBuffer sbtime = new StringBuffer();
        sbtime.append(mYear).append("-").append(mMonth + 1).append("-")
                .append(mDay);
        // time is sent unpadded here, such as year-3-7, while the back and forward buttons send
        // year-03-07.
        time = sbtime.toString();

        // 清空List集合
        resultList.clear();
        resultListTemp.clear();
        LogDaoList.clear();
        LogDaoTempList.clear();
        amList.clear();
        pmList.clear();
        mListViewAdapter.notifyDataSetChanged();
        // Resetting the label keeps the handler from reapplying a group filter for this day.
        log_select.setText("选择分口");

        flag = 1;
        // With Flag_fir at 0, no new progress dialog is opened here, and the handler dismisses
        // whatever progressDialog currently refers to.
        if (Flag_fir != 0) {
            progressDialog = ProgressDialog.show(LogfActivity.this, "请稍等...",
                    "信息加载中...", true, false);
        }
        loadingData();

        StringBuilder sb = new StringBuilder();
        // Zero-padded yyyyMMdd: mMonth + 1 = 3 and mDay = 7 append 0307 after the year. The back
        // and forward buttons parse this fixed-width value.
        sb.append(mYear)
                .append(((mMonth + 1) < 10) ? ("0" + (mMonth + 1))
                        : (mMonth + 1))
                .append((mDay < 10) ? "0" + mDay : mDay);

        LogStaticParam.LOG_YEAR = mYear;
        LogStaticParam.LOG_MONTH = mMonth + 1;

        LogStaticParam.LOG_F_TIME = Integer.valueOf(sb.toString());

        getDate();

    }

    /**
     * 点击日期控件触发的事件
     */
    class DateButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Message msg = new Message();
            if (btn_log_st.equals((Button) v)) {
                msg.what = SHOW_DATAPICK;
            }

            // saleHandler opens DATE_DIALOG_ID when this message arrives.
            saleHandler.sendMessage(msg);

        }

    }

    /**
     * Create the date dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // The activity calls this only the first time an id is shown and then reuses the dialog,
        // so the date given here is used once. onPrepareDialog updates it afterwards. Any other id
        // returns null.
        DatePickerDialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);

                break;
        }

        return dialog;
    }

    /**
     * On Prepare the date dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Runs before every showing, so the reused picker opens on the day now displayed,
        // including days reached with the back and forward buttons.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /**
     * 时间获得方法
     */
    public void getDate() {
        // LogDate is today's yyyyMMdd value, and it does not depend on the displayed day.
        Date date = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Formatting with dashes and then removing them gives the yyyyMMdd digits as an int. This
        // is refreshed every time updateDisplay runs.
        datetime = Integer.valueOf(formatter.format(date).replace("-", ""));

        LogStaticParam.LogDate = datetime;
    }

    public void CreatDialog(int id) {
        // The dialog is built from groupNameL as it is at opening. Before any reply has been
        // accepted, the list is empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_1:

                // After a day change flag is 1, so the old tick is dropped because the group list
                // may differ. While flag stays 0, the last tick is shown again.
                if (flag == 1) {
                    mSingleChoiceID = -1;
                }

                // 显示所有
                mItems = groupNameL.toArray(new String[groupNameL.size()]);

                builder.setTitle("选择分口");
                builder.setSingleChoiceItems(mItems, mSingleChoiceID,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                mSingleChoiceID = whichButton;
                                flag = 0;

                            }
                        });

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Pressing 确定 with nothing ticked changes neither the label nor
                                // the list.
                                if (mSingleChoiceID != -1) {
                                    resultTempList.clear();
                                    String groupN = mItems[mSingleChoiceID];

                                    // The label also serves as the filter state that the handler
                                    // reads after a back or forward step.
                                    log_select.setText(groupN);

                                    if (!groupN.equals("全部")) {
                                        // 选择分口的部门显示
                                        int groupID = mapGroup.get(groupN);
                                        resultTempList.clear();
                                        Set<Map.Entry<String, Integer>> set = gdMap
                                                .entrySet();
                                        Iterator<Map.Entry<String, Integer>> iterator = set
                                                .iterator();
                                        Map.Entry mapentry;
                                        while (iterator.hasNext()) {
                                            mapentry = (Map.Entry) iterator
                                                    .next();
                                            if (Integer.parseInt(String
                                                    .valueOf(mapentry.getValue())) == groupID) {
                                                resultTempList.add(Integer
                                                        .parseInt(mapentry
                                                                .getKey()
                                                                .toString()));
                                            }
                                        }

                                        selectGroup();
                                        Log.i("部门id", resultTempList.toString());

                                    } else {
                                        // 显示所有数据
                                        selectGroupAll();
                                    }
                                }
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        });
                break;
            default:
                break;
        }
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the progress dialog. Returning false reports the key as not handled
        // by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            progressDialog.dismiss();
        }
        return false;
    }

    /**
     * 选择分口的部门
     */
    public void selectGroup() {

        // 选择的数据
        LogDaoTempList.clear();
        pxList.clear();
        // The review lists are rebuilt row for row with the filtered list, headers included.
        amList.clear();
        pmList.clear();

        // Ids are mapped to px and back so the chosen departments keep the px order of the full
        // list. Ids [105, 42] with px 3 and 1 give pxList [1, 3] and then [42, 105].
        for (int i = 0; i < resultTempList.size(); i++) {
            pxList.add(mapTemp.get(resultTempList.get(i)));
        }

        Collections.sort(pxList);

        resultTempList.clear();
        for (int k = 0; k < pxList.size(); k++) {
            resultTempList.add(Integer.parseInt(map.get(pxList.get(k))));
        }

        for (int i = 0; i < resultTempList.size(); i++) {
            try {
                // depMap turns the department id back into the full px_departmentId key of result.
                info = result.getJSONArray(depMap.get(String
                        .valueOf(resultTempList.get(i))));

                // 设置部门标题
                LogDao ldTmp = new LogDao();
                ldTmp.setAdd_time("-1"); // add_time
                ldTmp.setDailyid("-1"); // dailyid
                ldTmp.setDepid("-" + String.valueOf(resultTempList.get(i))); // depid
                ldTmp.setUpdate_time("-1"); // update_time
                ldTmp.setAdd_day("-1");// add_day
                ldTmp.setAmContent("-1");
                ldTmp.setPmContent("-1");
                ldTmp.setUser_portid("-1");
                ldTmp.setPx("-1");
                ldTmp.setIs_outside("-1");
                // Header rows here also get empty review entries so the three lists stay aligned
                // by index.
                LogDaoTempList.add(ldTmp);
                amList.add(new ReviewDao());
                pmList.add(new ReviewDao());

                for (int j = 0; j < info.length(); j++) {
                    JSONObject infoobj = info.getJSONObject(j);
                    LogDao ld = new LogDao();
                    ld.setAdd_time(infoobj.getString("add_time")); // add_time
                    ld.setDailyid(infoobj.getString("dailyid")); // dailyid
                    ld.setDepid(infoobj.getString("depid")); // depid
                    ld.setUpdate_time(infoobj.getString("update_time")); // update_time
                    ld.setAdd_day(infoobj.getString("add_day"));// add_day
                    ld.setPmContent(infoobj.getString("pmContent"));
                    ld.setAmContent(infoobj.getString("amContent"));
                    ld.setUser_portid(infoobj.getString("view_portid"));// portid
                    ld.setPx(infoobj.getString("px"));
                    ld.setIs_outside(infoobj.getString("is_outside"));
                    ld.setDisplay_name(infoobj.getString("display_name"));

                    LogDaoTempList.add(ld);

                    // 上下午
                    JSONArray amArray = infoobj.getJSONArray("amReview");
                    ReviewDao amDao = new ReviewDao();
                    if (amArray.length() > 0) {

                        JSONObject amOj = (JSONObject) amArray.get(0);
                        amDao.setId(amOj.getString("id"));
                        amDao.setReview_content(amOj
                                .getString("review_content"));
                        amDao.setReview_time(amOj.getString("review_time"));
                        amDao.setReview_username(amOj
                                .getString("review_username"));
                    }
                    amList.add(amDao);

                    JSONArray pmArray = infoobj.getJSONArray("pmReview");
                    ReviewDao pmDao = new ReviewDao();
                    if (pmArray.length() > 0) {
                        JSONObject pmOj = (JSONObject) pmArray.get(0);

                        pmDao.setId(pmOj.getString("id"));
                        pmDao.setReview_content(pmOj
                                .getString("review_content"));
                        pmDao.setReview_time(pmOj.getString("review_time"));
                        pmDao.setReview_username(pmOj
                                .getString("review_username"));
                    }
                    pmList.add(pmDao);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        listView = (ListView) findViewById(R.id.log_listview);
        // resultListTemp still holds every department id of the reply, not only the chosen ones.
        mListViewAdapter = new LogTabWidgetAdadter(mContext, LogDaoTempList,
                resultListTemp, amList, pmList);
        listView.setAdapter(mListViewAdapter);

        // This listener reads LogDaoTempList, so positions match the filtered rows. It replaces
        // the one setAdapter installed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // Header rows have px "-1" and are ignored.
                String flag = LogDaoTempList.get(arg2).getPx();

                if (!flag.equals("-1")) {

                    DatabaseHelper databaseHelper = new DatabaseHelper(
                            getApplication());
                    SQLiteDatabase database = databaseHelper
                            .getReadableDatabase();

                    // 先根据depid查询
                    String dep = databaseHelper.queryDeptNameByID(database,
                            LogDaoTempList.get(arg2).getDepid());

                    String name = LogDaoTempList.get(arg2).getDisplay_name();

                    // The statics are set before startActivity so LogPersonalMainActivity can read
                    // the chosen person. Unlike setAdapter, there is no fallback lookup when the
                    // department name is empty.
                    LogStaticParam.SELECT_NAME = name;
                    LogStaticParam.SELECT_DEP = dep;

                    // 获取点击的行
                    Intent intent = new Intent();
                    intent.setClass(LogfActivity.this,
                            LogPersonalMainActivity.class);
                    LogStaticParam.SELECT_USER_PORT_ID = LogDaoTempList.get(
                            arg2).getUser_portid();
                    startActivity(intent);
                }

            }
        });

        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 选择所有的部门数据
     */
    public void selectGroupAll() {

        // Rebuilds LogDaoList, amList and pmList from the cached result in the handler's px order.
        // This undoes a group filter without a new request.
        try {
            // 选择的数据
            LogDaoList.clear();
            amList.clear();
            pmList.clear();

            for (int i = 0; i < resultList.size(); i++) {
                info = result.getJSONArray(map1.get(resultList.get(i)));

                // 设置部门标题
                LogDao ldTmp = new LogDao();
                ldTmp.setAdd_time("-1"); // add_time
                ldTmp.setDailyid("-1"); // dailyid
                ldTmp.setDepid("-" + map.get(resultList.get(i))); // depid
                ldTmp.setUpdate_time("-1"); // update_time
                ldTmp.setAdd_day("-1");// add_day
                ldTmp.setAmContent("-1");
                ldTmp.setPmContent("-1");
                ldTmp.setUser_portid("-1");
                ldTmp.setPx("-1");
                ldTmp.setIs_outside("-1");
                LogDaoList.add(ldTmp);
                amList.add(new ReviewDao());
                pmList.add(new ReviewDao());

                for (int j = 0; j < info.length(); j++) {
                    JSONObject infoobj = info.getJSONObject(j);
                    LogDao ld = new LogDao();
                    ld.setAdd_time(infoobj.getString("add_time")); // add_time
                    ld.setDailyid(infoobj.getString("dailyid")); // dailyid
                    ld.setDepid(infoobj.getString("depid")); // depid
                    ld.setUpdate_time(infoobj.getString("update_time")); // update_time
                    ld.setAdd_day(infoobj.getString("add_day"));// add_day
                    ld.setPmContent(infoobj.getString("pmContent"));
                    ld.setAmContent(infoobj.getString("amContent"));
                    ld.setUser_portid(infoobj.getString("view_portid"));// portid
                    ld.setPx(infoobj.getString("px"));
                    ld.setIs_outside(infoobj.getString("is_outside"));
                    ld.setDisplay_name(infoobj.getString("display_name"));

                    LogDaoList.add(ld);

                    // 上下午
                    JSONArray amArray = infoobj.getJSONArray("amReview");
                    ReviewDao amDao = new ReviewDao();
                    if (amArray.length() > 0) {

                        JSONObject amOj = (JSONObject) amArray.get(0);
                        amDao.setId(amOj.getString("id"));
                        amDao.setReview_content(amOj
                                .getString("review_content"));
                        amDao.setReview_time(amOj.getString("review_time"));
                        amDao.setReview_username(amOj
                                .getString("review_username"));
                    }
                    amList.add(amDao);

                    JSONArray pmArray = infoobj.getJSONArray("pmReview");
                    ReviewDao pmDao = new ReviewDao();
                    if (pmArray.length() > 0) {
                        JSONObject pmOj = (JSONObject) pmArray.get(0);

                        pmDao.setId(pmOj.getString("id"));
                        pmDao.setReview_content(pmOj
                                .getString("review_content"));
                        pmDao.setReview_time(pmOj.getString("review_time"));
                        pmDao.setReview_username(pmOj
                                .getString("review_username"));
                    }
                    pmList.add(pmDao);

                }
            }
        } catch (Exception e) {

        }

        listView = (ListView) findViewById(R.id.log_listview);
        mListViewAdapter = new LogTabWidgetAdadter(mContext, LogDaoList,
                resultListTemp, amList, pmList);
        listView.setAdapter(mListViewAdapter);

        // setAdapter attaches the listener that reads LogDaoList, matching the rows now shown.
        setAdapter();

    }

    // 设置适配器
    private void setAdapter() {

        // Positions are read from LogDaoList, the list the adapter holds when this method is
        // called.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // Header rows have px "-1", so taps on them do nothing.
                String flag = LogDaoList.get(arg2).getPx();

                if (!flag.equals("-1")) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(
                            getApplication());
                    SQLiteDatabase database = databaseHelper
                            .getReadableDatabase();

                    // 先根据depid查询
                    String dep = databaseHelper.queryDeptNameByID(database,
                            LogDaoList.get(arg2).getDepid());
                    LogStaticParam.SELECT_DEP = dep;

                    // If the department id gives no name, the name is looked up by the user port
                    // id. If that is null or empty, the port id gives a department id,
                    // queryBmksdepID maps that to another department id, and that id's name is
                    // used.
                    if (dep.equals("")) {
                        // 根据人员查询部门名称
                        String depNameTemp = databaseHelper.queryDeptName(
                                database,
                                LogDaoList.get(arg2).getUser_portid());

                        if (depNameTemp == null || depNameTemp.length() <= 0) {
                            String depId = databaseHelper.queryDeptID(database,
                                    LogDaoList.get(arg2).getUser_portid());
                            String ksbm = databaseHelper.queryBmksdepID(
                                    database, depId);
                            depNameTemp = databaseHelper.queryDeptNameByID(
                                    database, ksbm);
                        }
                        LogStaticParam.SELECT_DEP = depNameTemp;
                    }

                    String name = LogDaoList.get(arg2).getDisplay_name();

                    LogStaticParam.SELECT_NAME = name;

                    // 获取点击的行
                    Intent intent = new Intent();
                    intent.setClass(LogfActivity.this,
                            LogPersonalMainActivity.class);
                    // Set just before startActivity, together with SELECT_NAME and SELECT_DEP, for
                    // LogPersonalMainActivity to read.
                    LogStaticParam.SELECT_USER_PORT_ID = LogDaoList.get(arg2)
                            .getUser_portid();
                    startActivity(intent);
                }

            }
        });

        mListViewAdapter.notifyDataSetChanged();
    }
}
