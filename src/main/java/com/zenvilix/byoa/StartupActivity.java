/*
 * Runs the app's start-up sequence: it validates this device with a SOAP login call, refreshes the
 * local contact database when it is stale, and then opens the main or advertising screen. onCreate
 * starts login_runnable on a worker thread; that thread posts a "ret" code to lhandler. On "0",
 * lhandler starts runnable, which resyncs the database if needed and posts its own code to
 * handler. On "0", handler makes sure BackgroundService is running and calls sleep1s, which leads
 * to enterMainAct. Results travel between these steps through static fields of StaticParam and
 * LogStaticParam, plus newLogObj.
 */
package com.zenvilix.byoa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.gusture.LocusPassWordView;
import com.zenvilix.byoa.newlog.LogStaticParam;
import com.zenvilix.byoa.util.PreferencesUtils;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.DateUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;
import com.mob.MobSDK;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 启动欢迎界面
 */
public class StartupActivity extends Activity {

    private static final String TAG = "StartupActivity";
    private ProgressDialog progressDialog = null;
    /**
     * Version string stored in the "ByLogin" preferences, defaulting to "1". It is compared with
     * versionCode as text, so any mismatch forces a full resync.
     */
    private String version = "";
    private TextView tv_wait;
    /**
     * Installed package version code. If the package lookup fails it stays 0, so "0" never equals
     * the stored or default version and a resync is forced.
     */
    private int versionCode;
    /**
     * Parsed login response that login_runnable stores for enterMainAct. It stays null until login
     * parsing reaches that assignment.
     */
    private SynDataObj newLogObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        // Loads StaticParam from preferences before anything below reads its fields, such as
        // AppId, MEID or CERT_DATA.
        StaticParam.InitialPrefs(getApplicationContext());

        setContentView(R.layout.startup);
        context = this;
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        // 分享SDK
        MobSDK.init(context, StaticParam.AppId, StaticParam.AppSecret);
        // "time" holds the date of the last sync and is compared with today's date from
        // DateUtil.getDate, so the database is refreshed at most once per day unless another
        // condition forces it.
        SharedPreferences sharedPreferences = getSharedPreferences("ByLogin", MODE_PRIVATE);
        final String time = sharedPreferences.getString("time", "");
        final String sysTime = DateUtil.getDate();
        String isLogin = sharedPreferences.getString("isLogin", "");
        version = sharedPreferences.getString("version", "1");
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("isLogin------------------", isLogin);
        // Uses the same three staleness tests as runnable and sleep1s. The date differs, the
        // person table is missing, or the version differs. Any one of them means a sync will run,
        // so a longer wait is announced.
        if (!sysTime.equals(time) || !tabIsExist("person")
                || !String.valueOf(versionCode).equals(version)) {
            // 未同步弹出提示
            tv_wait.setText("第一次启动读取信息，请稍候...");
        } else {
            tv_wait.setText("");
        }

        // 同步解绑定推送前token
        String token = PreferencesUtils.getString(context, "token", "");
        // Removes the push alias bound on the previous launch. login_runnable binds the newly
        // returned user id and stores it under the same "token" key.
        if (!"".equals(token)) {
            MiPushClient.unsetAlias(context, token, null);
        }

        StaticParam.CERT_DATA.equals("-1");
        StaticParam.CERT_DATA.equals("-2");

        // Network calls must not run on the main thread, so the login request runs on its own
        // thread. It reports back only through lhandler.
        new Thread(login_runnable).start();
    }

    /**
     * Holds the activity itself. It is used for the push client, preferences, the clipboard and
     * toasts, including from worker threads.
     */
    private Context context;

    /**
     * Created while the activity is being constructed on the main thread, so its messages are
     * handled on the UI thread, where dialogs may be shown. It receives the result of the data
     * sync posted by runnable.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 处理msg消息
            Bundle b = msg.getData();
            String ret = b.getString("ret");
            // For a network failure the user is warned, and pressing OK still continues into the
            // app with whatever local data exists.
            if (ret.equals("-9")) {
                // 网络超时，弹出提示框
                new AlertDialog.Builder(StartupActivity.this).setTitle("警告")
                        .setMessage("请检查网络连接，数据同步失败。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sleep1s();
                            }
                        }).show();
            }
            // 授权失败！
            if (ret.equals("-17") || ret.equals("-18") || ret.equals("-19")) {
                // Certificate failure codes are the only ones here that end start-up. Pressing OK
                // finishes the activity without opening another screen.
                String tmp = "系统限定为 SD 卡方式认证， SD卡认证失败，请与管理员联系。";
                // 弹出提示框,直接退出
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示").setMessage(tmp)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 关闭apk
                                finish();
                            }
                        }).show();
            }
            // 返回是否错误
            if (ret.equals("-1")) {
                String tmp = "用户名或密码错误，请与管理员联系。";
                // When LOGIN_TYPE is false the failure is reported as an unknown device, and the
                // message includes the MEID and IMSI so they can be given to an administrator.
                if (!StaticParam.LOGIN_TYPE) {
                    tmp = "设备未经认证，请与管理员联系。\n机器标识号：" + StaticParam.MEID + "\n卡标识号："
                            + StaticParam.IMSI;
                }
                // 弹出提示框
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示").setMessage(tmp)
                        .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                showShare();
                            }
                        }).setNegativeButton("复制号码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Copies the same two identifiers to the clipboard so the user can
                                // paste them into a message.
                                ClipboardManager cm = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText("\n机器标识号：" + StaticParam.MEID + "\n卡标识号："
                                        + StaticParam.IMSI);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                            }
                        }).show();
            }
            if (ret.equals("0")) {
                // 启动后台服务
                boolean started = true;
                // Only the first 30 running services reported by ActivityManager are searched for
                // BackgroundService by class name.
                started = CommFunc.BackgroundServiceIsStart(
                        ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE))
                                .getRunningServices(30), "com.zenvilix.byoa.BackgroundService");
                if (!started) {
                    Log.d(this.toString(), ",com.zenvilix.byoa.BackgroundService starting.");
                    Intent it = new Intent(getApplicationContext(), BackgroundService.class);
                    // Stopping before starting makes sure the service receives a fresh start when
                    // the search above did not find it.
                    stopService(it);
                    startService(it);

                } else {
                    Log.d(this.toString(), ",com.zenvilix.byoa.BackgroundService has started.");
                }

                // Success is the only case in which the app continues with no dialog first.
                sleep1s();
            }
            if (ret.equals("-2")) {
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示")
                        .setMessage("数据解析、插入失败!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sleep1s();
                            }
                        }).show();
            }
        };
    };

    /**
     * Receives the login result from login_runnable and handles the same codes as handler. Its
     * "-1" dialog offers only the copy button, without sharing. On "0" it starts the sync step
     * instead of opening the app.
     */
    Handler lhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 处理msg消息
            Bundle b = msg.getData();
            String ret = b.getString("ret");
            if (ret.equals("-9")) {
                // 网络超时，弹出提示框
                new AlertDialog.Builder(StartupActivity.this).setTitle("警告")
                        .setMessage("请检查网络连接，数据同步失败。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sleep1s();
                            }
                        }).show();
            }
            // 授权失败！
            if (ret.equals("-17") || ret.equals("-18") || ret.equals("-19")) {
                String tmp = "系统限定为 SD 卡方式认证， SD卡认证失败，请与管理员联系。";
                // 弹出提示框,直接退出
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示").setMessage(tmp)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 关闭apk
                                finish();
                            }
                        }).show();
            }
            // 返回是否错误
            if (ret.equals("-1")) {
                String tmp = "用户名或密码错误，请与管理员联系。";
                if (!StaticParam.LOGIN_TYPE) {
                    tmp = "设备未经认证，请与管理员联系。\n机器标识号：" + StaticParam.MEID + "\n卡标识号："
                            + StaticParam.IMSI;
                }
                // 弹出提示框
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示").setMessage(tmp)
                        .setNegativeButton("复制号码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                ClipboardManager cm = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText("\n机器标识号：" + StaticParam.MEID + "\n卡标识号："
                                        + StaticParam.IMSI);
                                Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                            }
                        }).show();
            }
            // Login succeeded, so the stale-data check and the possible resync run next on another
            // worker thread.
            if (ret.equals("0")) {
                new Thread(runnable).start();
            }
            if (ret.equals("-2")) {
                new AlertDialog.Builder(StartupActivity.this).setTitle("提示")
                        .setMessage("数据解析、插入失败!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                sleep1s();
                            }
                        }).show();
            }
        };
    };

    /*
     * 未同步时延时500ms后启动主界面
     */
    public void sleep1s() {
        // 延时500ms后启动mainactivity
        Thread t = new Thread() {
            // Runs off the UI thread and repeats the staleness check. It pauses 500 ms only when a
            // sync was due, so the start-up message stays visible briefly before the main screen
            // replaces it.
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("ByLogin", MODE_PRIVATE);
                String sysTime = DateUtil.getDate();
                String time = sharedPreferences.getString("time", "");
                if (!sysTime.equals(time) || !tabIsExist("person")
                        || !String.valueOf(versionCode).equals(version)) {
                    SystemClock.sleep(500);
                }
                enterMainAct();
            }
        };
        t.start();
    }

    /**
     * Fills LogStaticParam from the login data first, so the next screen finds user, rights and
     * department fields already set.
     */
    private void enterMainAct() {
        setLogStaticParam(newLogObj);
        // AD_IMG_URL is set by login_runnable only when the server sent a start-up image. With no
        // image the advertising screen is skipped.
        if ("".equals(StaticParam.AD_IMG_URL)) {
            startActivity(new Intent().setClass(this, NewMainActivity.class));
        } else {
            startActivity(new Intent().setClass(this, ADActivity.class));
        }
        // Finishing removes the start-up screen from the back stack, so Back does not return to
        // it.
        finish();
    }

    /**
     * Performs the login and turns its outcome into a code for lhandler. The codes are "-9" for no
     * response, the server's own "-1"/"-17"/"-18"/"-19", "-2" for a parsing failure, or "0".
     */
    Runnable login_runnable = new Runnable() {
        public void run() {
            String ret = "0";
            // 进行登陆验证
            String xml = mLoginValid();
            // mLoginValid returns null both for an empty response and for any transport error, so
            // both are reported as a network problem.
            if (xml == null) {
                ret = "-9";
            } else if (xml.equals("-1") || xml.equals("-17") || xml.equals("-18")
                    || xml.equals("-19")) {
                ret = xml;
            } else {
                try {
                    // An exception anywhere from here to the end of the try block, such as a
                    // missing "@@" part, turns the result into "-2". Any fields set before the
                    // failure keep their new values.
                    SynDataObj dao = SynchronousData.PullParseXML(xml);
                    StaticParam.PORT_ID = dao.getNameAndDept();
                    // The field has the form "id@@name". For example, "12@@Clerk" gives
                    // USER_PORT_ID 12 and PORT_NAME "Clerk". A non-numeric id throws and leads to
                    // "-2".
                    String PORT_ID_Data[] = StaticParam.PORT_ID.split("@@");
                    StaticParam.USER_PORT_ID = Integer.parseInt(PORT_ID_Data[0]);
                    StaticParam.PORT_NAME = PORT_ID_Data[1];
                    // 日常权限
                    StaticParam.dailyRights = dao.getDailyRights();
                    // Stores the id so the next launch can unbind this same alias in onCreate.
                    PreferencesUtils.putString(context, "token", PORT_ID_Data[0]);
                    // 绑定推送
                    MiPushClient.setAlias(context, PORT_ID_Data[0], null);

                    // 广告图
                    if (dao.getStartui() != null && !"".equals(dao.getStartui())) {
                        // "img@@web" sets both the image and the web link. A value without "@@",
                        // or with more than one, sets only the image from its first part. For
                        // example, "a@@b@@c" sets the image to "a".
                        String[] startui = dao.getStartui().split("@@");
                        if (startui.length == 2) {
                            StaticParam.AD_IMG_URL = startui[0];
                            StaticParam.AD_WEB_URL = startui[1];
                        } else {
                            StaticParam.AD_IMG_URL = startui[0];
                        }
                    }
                    // Kept for enterMainAct. It is assigned only after the steps above succeed, so
                    // an earlier failure leaves it null.
                    newLogObj = dao;
                    //手势密码
                    StaticParam.GUSTURE_PASSWORD = dao.getGusture();
                    // The gesture preference is switched on exactly when the server returned a
                    // non-empty gesture password. An empty string switches it off.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    //手势密码为空
                    if(StaticParam.GUSTURE_PASSWORD.equals("")){
                    	prefs.edit().putBoolean("screen_preference_gusture", false).commit();
                    }else{
                    	prefs.edit().putBoolean("screen_preference_gusture", true).commit();
                    }
                    
                    // Writes the server's gesture password through the view's own reset method, so
                    // the gesture screen checks against the value just received.
                    LocusPassWordView lpw = new LocusPassWordView(getApplicationContext());
                    lpw.resetPassWord(StaticParam.GUSTURE_PASSWORD);
                    // Clears the app-in-foreground flag kept by CommFunc at this point.
                    CommFunc.setAppForground(getApplicationContext(), false);
                } catch (Exception e) {
                    Log.e(TAG, "解析、插入数据失败..." + e.getLocalizedMessage());
                    e.printStackTrace();
                    ret = "-2";
                }
            }
            // Each outcome, success included, is sent as a Bundle string under "ret", because both
            // handlers read only that key.
            Message m = new Message();
            Bundle b = new Bundle();
            b.putString("ret", ret);
            m.setData(b);
            lhandler.sendMessage(m);
        }
    };

    /**
     * Refreshes the local database only when the data is stale. When it is fresh, it reports "0"
     * without any network call.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            String ret = "0";
            SharedPreferences sharedPreferences = getSharedPreferences("ByLogin", MODE_PRIVATE);
            String time = sharedPreferences.getString("time", "");
            String sysTime = DateUtil.getDate();
            String isLogin = sharedPreferences.getString("isLogin", "");
            Log.i("isLogin------------------", isLogin);
            // Same three conditions as in onCreate. The fields version and versionCode were fixed
            // there, so only the date and the table check can change between the two checks.
            if (!sysTime.equals(time) || !tabIsExist("person")
                    || !String.valueOf(versionCode).equals(version)) {
                // 同步通讯录缓存数据
                String xml = GetSyncData();
                if (xml == null) {
                    ret = "-9";
                } else if (xml.equals("-1") || xml.equals("-17") || xml.equals("-18")
                        || xml.equals("-19")) {
                    ret = xml;
                } else {
                    try {
                        // The response is parsed before the old database is deleted. A parse
                        // failure therefore leaves the previous "bymoa" database in place and
                        // reports "-2".
                        SynDataObj dao = SynchronousData.PullParseXML(xml);
                        // 删除库
                        getApplicationContext().deleteDatabase("bymoa");
                        // 写入新库
                        DatabaseHelper dbhelper = new DatabaseHelper(StartupActivity.this);
                        SQLiteDatabase db = dbhelper.getWritableDatabase();
                        // The database is closed even when WriteSynData throws. That exception is
                        // then caught below and reported as "-2".
                        try {
                            dbhelper.WriteSynData(db, dao);
                        } finally {
                            db.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析、插入数据失败..." + e.getLocalizedMessage());
                        e.printStackTrace();
                        ret = "-2";
                    }
                }
            }
            Message m = new Message();
            Bundle b = new Bundle();
            b.putString("ret", ret);
            m.setData(b);
            handler.sendMessage(m);
        }
    };

    /**
     * 发送登陆信息，并接收回执
     * 
     * @return
     */
    public String mLoginValid() {
        // 发送请求实体
        String result = null;
        // Identifies the device to the login service with the MEID, the IMSI and the certificate
        // data, all taken from StaticParam.
        SoapObject request = new SoapObject(SoapParam.targetNS, "mLoginValid");
        request.addProperty("meid", StaticParam.MEID);
        request.addProperty("imsi", StaticParam.IMSI);
        request.addProperty("cert", StaticParam.CERT_DATA);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
        envelope.dotNet = SoapParam.dotNet;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransportSE = new HttpTransportSE(SoapParam.url);

        try {
            // The SOAP action is the target namespace followed by the method name. The response is
            // cast to String, so error codes arrive as text such as "-1".
            httpTransportSE.call(SoapParam.targetNS + "mLoginValid", envelope);
            if (envelope.getResponse() != null)
                result = (String) envelope.getResponse();
            else
                result = null;
        } catch (Exception e) {
            // Any exception, including a failed cast, is only logged. The method then returns
            // null, which callers treat as a network failure.
            Log.e(this.toString(), e.toString());
        }

        return result;
    }

    /**
     * 请求同步数据，并接收回执
     * 
     * @return
     */
    public String GetSyncData() {
        // 发送请求实体
        String result = null;
        // Builds the same request as mLoginValid but calls "mSyncData", whose response is the full
        // data set that runnable writes to the database.
        SoapObject request = new SoapObject(SoapParam.targetNS, "mSyncData");
        request.addProperty("meid", StaticParam.MEID);
        request.addProperty("imsi", StaticParam.IMSI);
        request.addProperty("cert", StaticParam.CERT_DATA);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
        envelope.dotNet = SoapParam.dotNet;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransportSE = new HttpTransportSE(SoapParam.url);

        try {
            httpTransportSE.call(SoapParam.targetNS + "mSyncData", envelope);
            if (envelope.getResponse() != null)
                result = (String) envelope.getResponse();
            else
                result = null;
        } catch (Exception e) {
            Log.e(this.toString(), e.toString());
        }
        // The result is logged even when it is null, which String.valueOf turns into the text
        // "null".
        Log.e("同步数据接口返回", String.valueOf(result));
        return result;
    }

    /**
     * Tests only whether the database file exists on disk. It does not open the database or check
     * any table.
     */
    public boolean exist(String dbName) {
        return getApplicationContext().getDatabasePath(dbName).exists();
    }

    /**
     * 判断数据库中是否存在某个表
     * 
     * @param tabName
     * @return
     */
    public boolean tabIsExist(String tabName) {
        // Asks sqlite_master whether a table with this trimmed name exists. Any exception, such as
        // a failure to open the database, returns false, which the staleness checks treat as
        // needing a sync.
        Cursor cursor = null;
        boolean result = false;
        try {
            DatabaseHelper dbhelper = new DatabaseHelper(StartupActivity.this);
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            // count(*) always yields one row, so the result is true only when that count is above
            // zero.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 加载 LogStaticParam 数据
     * 
     * @param dao
     */
    private void setLogStaticParam(SynDataObj dao) {

        // Copies the login data into LogStaticParam and StaticParam, using the local database to
        // resolve names and departments. Any exception is printed and swallowed, and it stops the
        // fields below it from being set. When newLogObj is null the very first getter throws and
        // nothing is set.
        try {
            LogStaticParam.PORT_ID = dao.getNameAndDept();
            String AgentPortid = dao.getAgentPortid();
            String AgentPortidDefault = dao.getAgentPortidDefault();
            String RelationMajorPortid = dao.getRelationMajorPortid();
            String PORT_ID_Data[] = LogStaticParam.PORT_ID.split("@@");
            LogStaticParam.ROLE_NAME = String.valueOf(PORT_ID_Data[1]);
            LogStaticParam.lOGIN_ID = String.valueOf(PORT_ID_Data[0]); // 登陆ID
            // 日常权限
            LogStaticParam.dailyRights = dao.getDailyRights();

            // Leave rights are always reset to 0 here. The server's value is only printed.
            LogStaticParam.LEAVE_RIGHTS = 0;
            System.out.println("请假权限：" + dao.getLeaveRights());
            DatabaseHelper databaseHelper = new DatabaseHelper(StartupActivity.this);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // The lists and maps are cleared first so that entries from an earlier run do not pile
            // up, and so list positions line up with the name lists built below.
            LogStaticParam.RMP_ID_LIST.clear(); // 清除相关负责人权限
            LogStaticParam.RMP_NAME_LIST.clear();
            LogStaticParam.RMP_MAP.clear();
            LogStaticParam.PERSONS_ID_LIST.clear(); // 清除经办权限
            LogStaticParam.PERSONS_NAME_LIST.clear();
            LogStaticParam.PERSONS_MAP.clear();

            // 经办权限
            if (AgentPortid != null && !AgentPortid.equals("")) { // 有经办权限
                // Agent ids give edit rights for the schedule. One id acts as that user, and
                // several ids turn on agent mode with the default id as the acting user.
                LogStaticParam.DAILY_WRITE = 1; // 日程编辑权限
                List<String> arr = Arrays.asList(AgentPortid.split(","));
                // For example, "5" sets USER_PORT_ID "5", AGENT_RIGHT 0 and RMP_ID_LIST [5]. By
                // contrast, "5,7" sets AGENT_RIGHT 1, makes AgentPortidDefault the acting user,
                // and puts [5,7] in both lists.
                if (arr.size() == 1) {
                    LogStaticParam.USER_PORT_ID = arr.get(0);
                    LogStaticParam.AGENT_RIGHT = 0;
                    if (!LogStaticParam.RMP_ID_LIST.contains(LogStaticParam.USER_PORT_ID)) {
                        LogStaticParam.RMP_ID_LIST.add(LogStaticParam.USER_PORT_ID);
                    }
                } else {
                    LogStaticParam.AGENT_RIGHT = 1;
                    LogStaticParam.USER_PORT_ID = AgentPortidDefault;
                    for (String temp : arr) {
                        if (!LogStaticParam.PERSONS_ID_LIST.contains(temp)) {
                            LogStaticParam.PERSONS_ID_LIST.add(temp);
                        }
                        if (!LogStaticParam.RMP_ID_LIST.contains(temp)) {
                            LogStaticParam.RMP_ID_LIST.add(temp);
                        }
                    }
                    // Names are appended in the same order as ids, so PERSONS_NAME_LIST.get(i)
                    // belongs to PERSONS_ID_LIST.get(i). PERSONS_MAP maps each name back to its
                    // id.
                    for (int i = 0; i < LogStaticParam.PERSONS_ID_LIST.size(); i++) {
                        String usernamex = databaseHelper.queryUserName(db,
                                LogStaticParam.PERSONS_ID_LIST.get(i));
                        if (usernamex == null || usernamex.length() == 0) {
                            new AlertDialog.Builder(StartupActivity.this)
                                    .setTitle("提示")
                                    .setMessage(
                                            "该用户ID(" + LogStaticParam.PERSONS_ID_LIST.get(i)
                                                    + ")已被停用，请联系管理员")
                                    .setNegativeButton("确定", null).show();
                            // A disabled user stops the whole method. The remaining persons, the
                            // responsible persons, the login name and the department fields are
                            // then left unset.
                            return;
                        }
                        LogStaticParam.PERSONS_NAME_LIST.add(usernamex);
                        LogStaticParam.PERSONS_MAP.put(LogStaticParam.PERSONS_NAME_LIST.get(i),
                                LogStaticParam.PERSONS_ID_LIST.get(i));
                    }
                }
            } else {
                LogStaticParam.DAILY_WRITE = 0; // 无日程编辑权限
                LogStaticParam.USER_PORT_ID = String.valueOf(PORT_ID_Data[0]);
            }

            // 相关负责人权限
            if (RelationMajorPortid != null && !RelationMajorPortid.equals("")) { // 有相关负责人权限
                // Related ids are appended after any agent ids, with duplicates skipped. For
                // example, agent "5" with related "7,5,9" gives RMP_ID_LIST [5,7,9].
                LogStaticParam.RMP_RIGHT = 1;
                List<String> arr = Arrays.asList(RelationMajorPortid.split(","));
                for (String temp : arr) {
                    if (!LogStaticParam.RMP_ID_LIST.contains(temp)) {
                        LogStaticParam.RMP_ID_LIST.add(temp);
                    }
                }

                // Each display name has the form "(department)user name" and sits at the same
                // index as its id. RMP_MAP maps the display name to the id.
                for (int i = 0; i < LogStaticParam.RMP_ID_LIST.size(); i++) {
                    String depName = "";
                    PersonDao pdao = new PersonDao();
                    pdao = databaseHelper.queryUserNameAndDept(db,
                            LogStaticParam.RMP_ID_LIST.get(i));
                    // The first argument, the department id from PersonDao, is passed along, but
                    // the name is resolved from the user id.
                    depName = getDeptName(pdao.getDepID(), LogStaticParam.RMP_ID_LIST.get(i));
                    LogStaticParam.RMP_NAME_LIST.add("(" + depName + ")" + pdao.getUserName());
                    LogStaticParam.RMP_MAP.put(LogStaticParam.RMP_NAME_LIST.get(i),
                            LogStaticParam.RMP_ID_LIST.get(i));
                }
            }

            // The login name and department are resolved for the logged-in id lOGIN_ID, which may
            // differ from the acting USER_PORT_ID chosen above.
            LogStaticParam.LOGIN_NAME = databaseHelper.queryUserName(db, LogStaticParam.lOGIN_ID);
            String lOGIN_DEPT = databaseHelper.queryDeptName(db,
                    String.valueOf(LogStaticParam.lOGIN_ID));
            // When the user has no department name, the lookup climbs from the department id
            // through queryBmksdepID and queryDepdepID. If that list is empty it climbs one more
            // level, and an empty list there leaves the name unset.
            if (lOGIN_DEPT == null || lOGIN_DEPT.equals("")) {
                String deptID = databaseHelper.queryDeptID(db,
                        String.valueOf(LogStaticParam.lOGIN_ID));
                String bmksid = databaseHelper.queryBmksdepID(db, deptID);
                List<DeptDao> deptlist = new ArrayList<DeptDao>();
                deptlist = databaseHelper.queryDepdepID(db, bmksid);
                if (!deptlist.isEmpty()) {
                    deptID = deptlist.get(0).getDeptID();
                    lOGIN_DEPT = deptlist.get(0).getDeptName();
                    // 设置是否开通广网机制 是否开通通讯录
                    StaticParam.IS_GW = deptlist.get(0).getIsgw();
                    StaticParam.IS_TXL = deptlist.get(0).getIstxl();
                } else {
                    deptID = databaseHelper.queryBmksdepID(db, bmksid);
                    deptlist = databaseHelper.queryDepdepID(db, deptID);
                    if (!deptlist.isEmpty()) {
                        lOGIN_DEPT = deptlist.get(0).getDeptName();
                        // 设置是否开通广网机制 是否开通通讯录
                        StaticParam.IS_GW = deptlist.get(0).getIsgw();
                        StaticParam.IS_TXL = deptlist.get(0).getIstxl();
                    }
                }
            } else {
                // 设置是否开通广网机制 是否开通通讯录
                DeptDao deptDao = new DeptDao();
                // When the user has a direct department name, IS_GW and IS_TXL are read from the
                // department with that name.
                deptDao = databaseHelper.queryGwAndTxl(db, lOGIN_DEPT);
                StaticParam.IS_GW = deptDao.getIsgw();
                StaticParam.IS_TXL = deptDao.getIstxl();
            }

            // Stays null or empty when none of the lookups above produced a name.
            LogStaticParam.lOGIN_DEPT = lOGIN_DEPT; // 登陆用户的部署

            // From here on, the lookups use the acting user, so in agent mode the shown name and
            // department belong to AgentPortidDefault.
            LogStaticParam.userName = databaseHelper.queryUserName(db, LogStaticParam.USER_PORT_ID);

            String deptName = "";
            String depName = databaseHelper.queryDeptName(db,
                    String.valueOf(LogStaticParam.USER_PORT_ID));
            // Climbs the same way as for the login user. depid becomes the id of the department
            // found, and if the first level is empty it becomes the id one level higher, even when
            // no name was found there.
            if (depName == null || depName.equals("")) {
                String deptID = databaseHelper.queryDeptID(db,
                        String.valueOf(LogStaticParam.USER_PORT_ID));
                String bmksid = databaseHelper.queryBmksdepID(db, deptID);
                List<DeptDao> deptlist = new ArrayList<DeptDao>();
                deptlist = databaseHelper.queryDepdepID(db, bmksid);
                if (!deptlist.isEmpty()) {
                    deptID = deptlist.get(0).getDeptID();
                    deptName = deptlist.get(0).getDeptName();
                    LogStaticParam.depid = deptID;
                } else {
                    deptID = databaseHelper.queryBmksdepID(db, bmksid);
                    deptlist = databaseHelper.queryDepdepID(db, deptID);
                    if (!deptlist.isEmpty()) {
                        deptName = deptlist.get(0).getDeptName();
                    }
                    LogStaticParam.depid = deptID;
                }
            } else {
                deptName = depName;
                // With a direct name, depid is looked up from that name instead of being climbed
                // to.
                LogStaticParam.depid = databaseHelper.queryBmksDepName(db, depName);
            }
            db.close();
            // The department name is copied into both static holders, along with the id and user
            // name below, so screens reading either class see the same values.
            LogStaticParam.deptName = StaticParam.deptName = deptName; // 使用用户的部署
            StaticParam.depid = LogStaticParam.depid;
            StaticParam.userName = LogStaticParam.userName;

        } catch (Exception e) {
            // Uses System.out.print and not Log, so the error text is not followed by a newline.
            System.out.print(e.toString());
        }
    }

    /**
     * Opens its own database connection and closes it before returning. It resolves a user's
     * department name with the same fallback climb as setLogStaticParam, returning "" when every
     * level is empty.
     */
    private String getDeptName(String did, String userID) {
        String deptName = "";
        DatabaseHelper databaseHelper = new DatabaseHelper(StartupActivity.this);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String depName = databaseHelper.queryDeptName(db, userID);
        if (depName == null || depName.equals("")) {
            String deptID = databaseHelper.queryDeptID(db, userID);
            String bmksid = databaseHelper.queryBmksdepID(db, deptID);
            List<DeptDao> deptlist = new ArrayList<DeptDao>();
            deptlist = databaseHelper.queryDepdepID(db, bmksid);
            if (!deptlist.isEmpty()) {
                deptID = deptlist.get(0).getDeptID();
                deptName = deptlist.get(0).getDeptName();
            } else {
                deptID = databaseHelper.queryBmksdepID(db, bmksid);
                deptlist = databaseHelper.queryDepdepID(db, deptID);
                if (!deptlist.isEmpty()) {
                    deptName = deptlist.get(0).getDeptName();
                }
            }
        } else {
            deptName = depName;
        }
        db.close();
        return deptName;

    }

    /*
     * 演示分享
     */
    private void showShare() {
        // Lets the user send the device's MEID and IMSI through the sharing SDK initialised in
        // onCreate. It is reached from the "-1" dialog of handler.
        OnekeyShare oks = new OnekeyShare();
        // 1、关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle("移动办公App");
        oks.setTitleUrl("http://download.example:8020/V4/wxdownload/");
        oks.setText("MEID:" + StaticParam.MEID + "\nIMSI:" + StaticParam.IMSI);
        oks.setImageUrl("http://mmbiz.qpic.cn/mmbiz_png/cBG3hb8frdcOdBZT3qABDzUKKIqOula0dL2TASFdVwk9QRw9YuS4kDxjclwcwhex36EOQafiaRA04smgNIQhY1Q/0?wx_fmt=png");

        oks.setUrl("http://download.example:8020/V4/wxdownload/");
        oks.setComment("MEID:" + StaticParam.MEID + "\nIMSI:" + StaticParam.IMSI);
        oks.setSite("MEID:" + StaticParam.MEID + "\nIMSI:" + StaticParam.IMSI);
        oks.setSiteUrl("http://download.example:8020/V4/wxdownload/");

        // All three callbacks are empty, so success, failure and cancel of a share all leave the
        // start-up screen unchanged.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
            }

        });

        // Shows the SDK's platform picker over this activity, which stays open behind it.
        oks.show(this);
    }
}
