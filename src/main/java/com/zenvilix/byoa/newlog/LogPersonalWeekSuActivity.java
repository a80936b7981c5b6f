/*
 * Shows one selected user's weekly summaries for a chosen month and lets the user page backward
 * and forward month by month. The selected month lives in static fields of LogStaticParam:
 * LOG_YEAR and LOG_MONTH drive the heading, LogTime holds the month as a yyyyMM integer for the
 * arrow buttons, and LOG_P_TIME is the yyyy-MM string sent as query_month. loadingData fetches on
 * a background thread, stores the reply in jsonResult and posts a message. The handler then
 * dismisses the progress dialog on the main thread and rebuilds the list from that reply. Each
 * reload shows progressDialog before calling loadingData, and tapping a row opens LogWView for
 * that summary.
 */
package com.zenvilix.byoa.newlog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.LogWeekAdapter;
import com.zenvilix.byoa.entity.LogDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPersonalWeekSuActivity extends BaseActivity
{
  private Context mContext;
  private ProgressDialog progressDialog = null;
  private static final int SHOW_DATAPICK = 0;
  private static final int DATE_DIALOG_ID = 1;
  private int mYear;
  private int mMonth;
  private int mDay;
  private TextView tv_log_time;
  /**
   * Current month as a yyyyMM integer, set by getDate and also copied into LogStaticParam.LogDate.
   */
  private int datetime;
  /**
   * Selected month as "yyyy-MM"; the arrow handlers copy it into LOG_P_TIME before reloading.
   */
  private String time;
  private TextView tv_log_back;
  private TextView tv_log_go;
  private LogWeekAdapter l_adapter;
  /**
   * Written by the loader thread just before it posts what=1, then read by the handler. A null
   * reply is shown as the empty-list text.
   */
  private JSONObject jsonResult;
  /**
   * Backs the adapter. Row positions in the ListView index straight into this list, so the click
   * listener reads the tapped entry by position.
   */
  private List<LogDao> mEntityList = new ArrayList();

  // Fills the list from the weekly log query result (what == 1); what == 2 means the request failed.
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      // Dismissed on every message, so anything that calls loadingData must first put a showing
      // dialog into progressDialog.
      LogPersonalWeekSuActivity.this.progressDialog.dismiss();
      switch (msg.what) {
      case 1:
        try {
          // Cleared before parsing so that a reload replaces the rows instead of appending to
          // them.
          LogPersonalWeekSuActivity.this.mEntityList.clear();
          if ((LogPersonalWeekSuActivity.this.jsonResult != null) && 
            (LogPersonalWeekSuActivity.this.jsonResult.getInt("errorCode") == 0)) {
            JSONArray result = LogPersonalWeekSuActivity.this.jsonResult.getJSONArray("result");

            if (result.length() > 0) {
              LogPersonalWeekSuActivity.this.listview_nulltext.setVisibility(View.GONE);
              LogPersonalWeekSuActivity.this.listView.setVisibility(View.VISIBLE);

              for (int i = 0; i < result.length(); i++) {
                JSONObject _perRow = (JSONObject)result.get(i);
                LogDao ld = new LogDao();
                // For example, add_year "2024" and add_weeks "12" give "2024年第12周". week_startday
                // and week_endday are joined with 至 in the same way.
                ld.setAdd_time(_perRow.getString("add_year") + "年第" + 
                  _perRow.getString("add_weeks") + "周");
                ld.setAmContent(_perRow.getString("content"));
                // The weekly id is stored in the dailyid slot, and the click handler passes it on
                // under the "dailyid" key.
                ld.setDailyid(_perRow.getString("weeklyid"));
                ld.setWeek_day(_perRow.getString("week_startday") + "至" + 
                  _perRow.getString("week_endday"));
                ld.setDisplay_name(_perRow.getString("display_name"));
                ld.setAdd_day(_perRow.getString("add_time"));

                LogPersonalWeekSuActivity.this.mEntityList.add(ld);
              }

              // A fresh adapter is built on each reply, over the same list object.
              LogPersonalWeekSuActivity.this.l_adapter = new LogWeekAdapter(LogPersonalWeekSuActivity.this, 
                LogPersonalWeekSuActivity.this.mEntityList);
              LogPersonalWeekSuActivity.this.listView.setAdapter(LogPersonalWeekSuActivity.this.l_adapter);
              LogPersonalWeekSuActivity.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
              {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
                {
                  Intent intent = new Intent();
                  // Sends the tapped summary's id, week label, content and add time, with flag
                  // "select", to LogWView.
                  intent.putExtra("dailyid", 
                    ((LogDao)LogPersonalWeekSuActivity.this.mEntityList.get(arg2)).getDailyid());
                  intent.putExtra("time", 
                    ((LogDao)LogPersonalWeekSuActivity.this.mEntityList.get(arg2)).getAdd_time());
                  intent.putExtra("content", 
                    ((LogDao)LogPersonalWeekSuActivity.this.mEntityList.get(arg2)).getAmContent());
                  intent.putExtra("date", 
                    ((LogDao)LogPersonalWeekSuActivity.this.mEntityList.get(arg2)).getAdd_day());
                  intent.putExtra("flag", "select");
                  intent.setClass(LogPersonalWeekSuActivity.this, LogWView.class);
                  LogPersonalWeekSuActivity.this.startActivity(intent);
                }
              });
            }
            else {
              LogPersonalWeekSuActivity.this.listview_nulltext.setVisibility(View.VISIBLE);
              LogPersonalWeekSuActivity.this.listView.setVisibility(View.GONE);
            }
          }
          else {
            // Reached when errorCode is not 0 or the reply is null.
            LogPersonalWeekSuActivity.this.listview_nulltext.setVisibility(View.VISIBLE);
            LogPersonalWeekSuActivity.this.listView.setVisibility(View.GONE);
          }
        } catch (JSONException e) {
          // A missing key or a wrongly typed value in the reply lands here, and the views keep
          // their previous visibility.
          Log.e(
            "BaseFragment - Handler handler - JSONException", 
            e.getLocalizedMessage());
        }
        catch (Exception localException)
        {
        }
        break;
      case 2:
        // The request threw, so the empty-list text is shown in place of the list.
        LogPersonalWeekSuActivity.this.listview_nulltext.setVisibility(View.VISIBLE);
        LogPersonalWeekSuActivity.this.listView.setVisibility(View.GONE);
        break;
      default:
        Log.e(LogPersonalWeekSuActivity.this.getClass().getName(), "");
      }
    }
  };
  ListView listView;
  private int m_year;
  private int m_month;
  private int m_day;
  private Thread mThread;
  private TextView listview_nulltext;
  private int Flag_fir = 0;

  protected void onCreate(Bundle savedInstanceState)
  {
    this.mContext = this;
    setContentView(R.layout.log_test_personlist);

    // Records the current month into LogDate before the views are looked up.
    getDate();
    TextView log_text_name = (TextView)findViewById(R.id.log_text_name);
    log_text_name.setText(LogStaticParam.SELECT_NAME);
    super.onCreate(savedInstanceState);

    // Shown before the first load; the handler dismisses it when the reply arrives.
    this.progressDialog = ProgressDialog.show(this, "", 
      "信息加载中...", true, false);
    this.listView = ((ListView)findViewById(R.id.lp_lv));
    this.tv_log_time = ((TextView)findViewById(R.id.log_person_time));
    this.tv_log_back = ((TextView)findViewById(R.id.log_mon_back));
    this.tv_log_go = ((TextView)findViewById(R.id.log_mon_go));
    this.listview_nulltext = ((TextView)findViewById(R.id.listview_nulltext));

    // Steps one month back and reloads
    this.tv_log_back.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        String s = "";
        // LogTime is yyyyMM, so characters 0–3 are the year and 4–5 the month. For example, 202401
        // gives "2024" and "01".
        String y = String.valueOf(LogStaticParam.LogTime).substring(0, 4);
        String m = String.valueOf(LogStaticParam.LogTime).substring(4, 6);
        if (String.valueOf(LogStaticParam.LogTime).substring(4, 5).equals("0")) {
          m.replace("0", "");
        }
        // Integer.valueOf accepts a leading zero, so "01" parses as 1. Stepping back from 1 gives
        // 0, which wraps to 12 of the previous year: 202401 becomes 2023 and 12.
        int temp_mon = Integer.valueOf(m).intValue() - 1;
        int temp_year = Integer.valueOf(y).intValue();
        if (temp_mon <= 0) {
          temp_mon = 12;
          temp_year--;
        }
        s = s + y + "-";
        s = s + m + "-";
        LogPersonalWeekSuActivity.this.tv_log_time.setText(String.valueOf(temp_year) + "年" + 
          temp_mon + "月单位周总结");
        // The new month goes into the shared statics, which onResume and setDateTime read.
        LogStaticParam.LOG_YEAR = temp_year;
        LogStaticParam.LOG_MONTH = temp_mon;
        StringBuilder s1 = new StringBuilder();
        StringBuilder a1 = new StringBuilder();
        s1.append(temp_year).append(temp_mon < 10 ? "0" + temp_mon : Integer.valueOf(temp_mon)).append("01");
        // Zero-pads the month. For example, 2023 and 12 give "2023-12", and 2024 and 3 give
        // "2024-03".
        a1.append(temp_year).append("-").append(temp_mon < 10 ? "0" + temp_mon : Integer.valueOf(temp_mon));
        LogPersonalWeekSuActivity.this.time = a1.toString();
        String timetemp = LogPersonalWeekSuActivity.this.time.replace("-", "");
        LogPersonalWeekSuActivity.this.progressDialog = ProgressDialog.show(LogPersonalWeekSuActivity.this, "", 
          "信息加载中...", true, false);
        // Must be set before loadingData, because the loader thread reads LOG_P_TIME as
        // query_month.
        LogStaticParam.LOG_P_TIME = LogPersonalWeekSuActivity.this.time;
        LogPersonalWeekSuActivity.this.mEntityList.clear();
        LogPersonalWeekSuActivity.this.loadingData();
        // The loader does not read LogTime, so it is updated last. The next arrow click then
        // starts from the new month, for example "2023-12" becomes 202312.
        LogStaticParam.LogTime = Integer.valueOf(timetemp).intValue();
      }
    });
    // Steps one month forward and reloads
    this.tv_log_go.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        String s = "";
        String y = String.valueOf(LogStaticParam.LogTime).substring(0, 4);
        String m = String.valueOf(LogStaticParam.LogTime).substring(4, 6);
        if (String.valueOf(LogStaticParam.LogTime).substring(4, 5).equals("0")) {
          m.replace("0", "");
        }
        // Month 12 plus one gives 13, which wraps to January of the next year: 202412 becomes 2025
        // and 1.
        int temp_mon = Integer.valueOf(m).intValue() + 1;
        int temp_year = Integer.valueOf(y).intValue();
        if (temp_mon >= 13) {
          temp_mon = 1;
          temp_year++;
        }
        s = s + y + "-";
        s = s + m + "-";
        LogPersonalWeekSuActivity.this.tv_log_time.setText(String.valueOf(temp_year) + "年" + 
          temp_mon + "月单位周总结");
        LogStaticParam.LOG_YEAR = temp_year;
        LogStaticParam.LOG_MONTH = temp_mon;
        StringBuilder s1 = new StringBuilder();
        StringBuilder a1 = new StringBuilder();
        String.valueOf(s1.append(temp_year).append(temp_mon < 10 ? "0" + temp_mon : Integer.valueOf(temp_mon)).append("29")).replace("-", "");
        a1.append(temp_year).append("-").append(temp_mon < 10 ? "0" + temp_mon : Integer.valueOf(temp_mon));
        LogPersonalWeekSuActivity.this.time = a1.toString();
        String timetemp = LogPersonalWeekSuActivity.this.time.replace("-", "");
        LogPersonalWeekSuActivity.this.progressDialog = ProgressDialog.show(LogPersonalWeekSuActivity.this, "", 
          "信息加载中...", true, false);
        // Same order as the backward button: LOG_P_TIME first, then the load, then LogTime.
        LogStaticParam.LOG_P_TIME = LogPersonalWeekSuActivity.this.time;
        LogPersonalWeekSuActivity.this.mEntityList.clear();
        LogPersonalWeekSuActivity.this.loadingData();
        LogStaticParam.LogTime = Integer.valueOf(timetemp).intValue();
      }
    });
    // Needs tv_log_time, which is looked up above.
    setDateTime();
    this.mEntityList.clear();
    // The first load queries LOG_P_TIME as it already stands. setDateTime sets time and LogTime
    // but not LOG_P_TIME.
    loadingData();
  }

  public void loadingData()
  {
    // The network call runs off the main thread. Its result returns through handler, so views are
    // only touched on the main thread.
    new Thread()
    {
      public void run() {
        try {
          JSONObject param = new JSONObject();

          // The month and user are read from the statics when the thread runs, so callers set them
          // before calling.
          param.put("query_month", LogStaticParam.LOG_P_TIME);
          param.put("user_portid", LogStaticParam.SELECT_USER_PORT_ID);
          // Any exception here, from put or from getData, posts what=2 instead of 1.
          LogPersonalWeekSuActivity.this.jsonResult = HttpComm.getData(
            "mGetWeeklyDep", param);
          Message localMessage = new Message();
          localMessage.what = 1;
          LogPersonalWeekSuActivity.this.handler.sendMessage(localMessage);
        } catch (Exception localException) {
          localException.printStackTrace();
          Message localMessage = new Message();
          localMessage.what = 2;
          LogPersonalWeekSuActivity.this.handler.sendMessage(localMessage);
        }
      }
    }
    .start();
  }

  /**
   * Rebuilds the selected month from LOG_YEAR and LOG_MONTH, with the day fixed to 1. For example,
   * 2024 and 3 give time "2024-03", LogTime 202403 and the heading 2024年3月单位周总结.
   */
  private void setDateTime() {
    this.mYear = LogStaticParam.LOG_YEAR;
    this.mMonth = LogStaticParam.LOG_MONTH;
    this.mDay = 1;
    StringBuffer sbtime = new StringBuffer()
      .append(this.mYear)
      .append("-")
      .append((this.mMonth < 10) ? "0" + this.mMonth : Integer.valueOf(this.mMonth));

    this.time = sbtime.toString();
    LogStaticParam.LogTime = Integer.valueOf(
      String.valueOf(this.mYear) + 
      String.valueOf((this.mMonth < 10) ? "0" + this.mMonth : Integer.valueOf(this.mMonth))).intValue();
    this.tv_log_time.setText(String.valueOf(this.mYear) + "年" + this.mMonth + 
      "月单位周总结");
  }

  /**
   * Formats today as yyyy-MM and strips the dash, so March 2024 becomes 202403.
   */
  public void getDate()
  {
    Date date = new Date();
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    date = calendar.getTime();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
    String sysdate = formatter.format(date);
    this.datetime = Integer.valueOf(sysdate.replace("-", "")).intValue();

    LogStaticParam.LogDate = this.datetime;
  }

  protected void onResume()
  {
    // Empties the list and refreshes the adapter, so stale rows disappear before the reload
    // finishes.
    this.mEntityList.clear();
    if (this.l_adapter != null) {
      this.l_adapter.notifyDataSetChanged();
    }
    // Flag_fir is 0 on the first resume, which follows onCreate's own load. Only later resumes,
    // such as returning from LogWView, reload the list and refresh the heading.
    if (this.Flag_fir != 0) {
      this.progressDialog = ProgressDialog.show(this, "", 
        "信息加载中...", true, false);
      loadingData();
      this.tv_log_time.setText(String.valueOf(LogStaticParam.LOG_YEAR) + "年" + 
        LogStaticParam.LOG_MONTH + "月单位周总结");
    }
    this.Flag_fir += 1;
    super.onResume();
  }
}
