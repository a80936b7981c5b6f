/*
 * Main screen shown after login: it builds four tabs that each host another activity, a drop-down
 * menu that opens further screens, and two startup checks. On creation it records the login in the
 * "ByLogin" preferences. It then starts a background SOAP request for the latest version and, on
 * Android 6.0 and later, prompts for overlay permission when the app-ops check fails and the
 * stored prompt date or version calls for it. The update reply, a version code and download
 * address joined by "@@", either opens an update dialog or stores the installed version code back
 * into the same preferences, where the next launch compares against it.
 */
package com.zenvilix.byoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.document.DocActivity;
import com.zenvilix.byoa.entity.UpdateSoftwareDao;
import com.zenvilix.byoa.favorite.FavoriteActivity;
import com.zenvilix.byoa.file.FileMainActivity;
import com.zenvilix.byoa.newlog.HomeActivity;
import com.zenvilix.byoa.notice.NoticeActivity;
import com.zenvilix.byoa.person.PersonnelManagementAct;
import com.zenvilix.common.MyTime;
import com.zenvilix.byoa.util.PermissionPageUtils;
import com.zenvilix.byoa.view.NotificationDialog;
import com.zenvilix.byoa.view.XfcDialog;
import com.zenvilix.common.DateUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.lang.reflect.Method;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * TabActivity whose tab contents are separate activities; it also serves as the click listener for
 * the popup menu items, which onClick(View) dispatches.
 */
public class NewMainActivity extends TabActivity implements View.OnClickListener {

    private TabHost tabhost;
    private TabHost.TabSpec first, second, third, fourth;
    private Context mContext;
    private ImageView iv_menu;
    private ProgressDialog progressDialog = null;
    SharedPreferences mySharedPreferences;
    private NotificationDialog notiDialog;

    private XfcDialog xfcDialog;

    /**
     * Version code saved in preferences by the last up-to-date check; it defaults to 1 when none
     * is stored, so on a first launch any installed code other than 1 counts as a version change.
     */
    private int version;//应用版本

    /**
     * Date on which the overlay prompt was last cancelled; empty when it was never cancelled or
     * after the user chose to open the permission page.
     */
    private String xfc_date;

    private String xfc_state;

    /**
     * Download address from the latest update reply; it is kept in a field because the dialog's
     * confirm button reads it later.
     */
    String updateNewUrl = "";

    /**
     * Kept so onDestroy can stop the update check.
     */
    private CheckUpdateTask checkUpdateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        ExitApplication.getInstance().addActivity(this, NewMainActivity.class);


        setContentView(R.layout.main_home);

        mContext = this;
        // init must run before the overlay check below, since it reads xfc_date and version from
        // preferences and creates xfcDialog.
        init();

        // The update check runs off the main thread; its result arrives in onPostExecute after
        // onCreate has returned.
        checkUpdateTask = new CheckUpdateTask();
        checkUpdateTask.execute();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Installed version code, compared with the stored one; it stays 0 if the package
            // lookup fails, which then counts as a version change unless the stored value is also
            // 0.
            int versionCode = 0;
            try {
                PackageInfo packageInfo = this.getApplicationContext().getPackageManager()
                        .getPackageInfo(this.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 未授予悬浮窗权限时，在首次、超过6天未提示或版本变化后弹出提示
            if (("".equals(xfc_date) || xfc_date == null
                    || DateUtil.dateDiff(xfc_date, MyTime.getCurDate(), "yyyy-MM-dd") > 6
                    || versionCode != version)
                    && !getAppOps(mContext)) {
                // Example: on a first launch xfc_date is empty, so the dialog shows whenever
                // getAppOps returns false, and that includes the case where its reflective call
                // fails.
                xfcDialog.show();
            }
        }

        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setVisibility(View.VISIBLE);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the menu: a showing menu is dismissed, otherwise a fresh
                // PopupWindow is built and shown.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();

                } else {
                    initmPopupWindowView();
                    //以这个v为准 向下滑动(5,5)px距离
                    popupwindow.showAsDropDown(v, 5, 5);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Passing false lets an in-flight SOAP call run to completion without interrupting the
        // thread; AsyncTask then calls onCancelled instead of onPostExecute, so no dialog is built
        // on a destroyed activity.
        if (checkUpdateTask != null) {
            checkUpdateTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Current menu popup, or null after a menu item or a touch dismissed it; initmPopupWindowView
     * rebuilds it on every open.
     */
    PopupWindow popupwindow;

    /**
     * popupwindow菜单
     */
    public void initmPopupWindowView() {

        // Inflated with no parent, so the root's layout params are not applied; the PopupWindow
        // constructor below supplies the size.
        View customView = getLayoutInflater().inflate(R.layout.popview_menu, null, false);

        // A touch on the menu's own view closes the popup and clears the field; returning false
        // leaves the event unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        TextView tv_1 = (TextView) customView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) customView.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) customView.findViewById(R.id.tv_3);
        TextView tv_4 = (TextView) customView.findViewById(R.id.tv_4);
        TextView tv_5 = (TextView) customView.findViewById(R.id.tv_5);

        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        // Item four, which opens personnel management, is offered only when
        // StaticParam.dailyRights equals the exact string "true"; otherwise it is removed from the
        // layout.
        if (StaticParam.dailyRights.equals("true")) {
            tv_4.setVisibility(View.VISIBLE);
        } else {
            tv_4.setVisibility(View.GONE);
        }

        // Width is a fixed 250 pixels, not scaled for density; height wraps the items.
        popupwindow = new PopupWindow(customView, 250, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.setAnimationStyle(R.style.AnimationFade);
    }

    /**
     * Reads the overlay-prompt state and stored version from "ByLogin", marks a login in the same
     * file, then builds the tabs and both permission dialogs.
     */
    private void init() {
        String LoginData = DateUtil.getDate();

        mySharedPreferences = getSharedPreferences("ByLogin", Activity.MODE_PRIVATE);
        xfc_state = mySharedPreferences.getString("xfc", "");
        xfc_date = mySharedPreferences.getString("xfc_date", "");
        // The version is stored as a string, so it is parsed here; the default "1" applies until
        // an up-to-date check has saved one.
        version = Integer.parseInt(mySharedPreferences.getString("version", "1"));

        // commit writes synchronously, so the login time and flag are on disk before the tabs
        // start.
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("time", LoginData);
        editor.putString("isLogin", "1");
        editor.commit();

        tabhost = getTabHost();

        // A null divider removes the separators between tab indicators.
        tabhost.getTabWidget().setDividerDrawable(null);

        first = tabhost.newTabSpec("first");
        second = tabhost.newTabSpec("second");
        third = tabhost.newTabSpec("third");
        fourth = tabhost.newTabSpec("fourth");

        // Each indicator is a custom view from createContent with a label and an icon; the spec
        // tags "first" to "fourth" are what tabChanged receives.
        first.setIndicator(createContent("\u9996\u9875", R.drawable.oa_tab_1));
        second.setIndicator(createContent("\u5fc5\u5907\u8f6f\u4ef6", R.drawable.oa_tab_2));
        third.setIndicator(createContent("\u9009\u9879\u8bbe\u7f6e", R.drawable.oa_tab_3));
       fourth.setIndicator(createContent("\u6211\u7684\u6536\u85cf", R.drawable.oa_tab_4
));


        // Each tab hosts a whole activity through an intent, which the TabHost starts when that
        // tab is shown.
        first.setContent(new Intent(this, OAMainActivity.class));
        second.setContent(new Intent(this, SoftActivity.class));
        third.setContent(new Intent(this, SetupActivity.class));
      fourth.setContent(new Intent(this, FavoriteActivity.class));

        tabhost.addTab(first);
        tabhost.addTab(second);
        tabhost.addTab(third);
        tabhost.addTab(fourth);

        // Tab 0 is selected before the listener is attached, so the initial selection does not
        // pass through tabChanged.
        tabhost.setCurrentTab(0);
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                tabChanged(tabId);
            }
        });

        // Confirm clears xfc_date, so the prompt returns on the next launch if permission is still
        // missing, then opens the permission page through PermissionPageUtils; this listener does
        // not dismiss the dialog.
        xfcDialog = new XfcDialog(this, R.style.xfc_dialog, new XfcDialog.OnConfirmListener() {
            @Override
            public void confirm(String name) {
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("xfc_date", "");
                editor.commit();
                PermissionPageUtils permissUtils = new PermissionPageUtils(mContext);
                permissUtils.jumpPermissionPage();
            }
        }, new XfcDialog.OnCancleListener() {
            @Override
            public void cancle(String name) {
                // Cancel stores today's date; the check in onCreate then holds the prompt back
                // until dateDiff reports more than 6 days, unless the version changes first.
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("xfc_date", MyTime.getCurDate());
                editor.commit();
                xfcDialog.dismiss();
            }
        });

        // Confirm opens the system notification settings through gotoSet; cancel only dismisses.
        notiDialog = new NotificationDialog(this, R.style.xfc_dialog, new NotificationDialog.OnConfirmListener() {
            @Override
            public void confirm(String name) {
                gotoSet();
            }
        }, new NotificationDialog.OnCancleListener() {
            @Override
            public void cancle(String name) {
                notiDialog.dismiss();
            }
        });

    }

    /**
     * Receives the spec tag of the newly selected tab and selects again by tag, passing the label
     * string that belongs to that tab; a tag outside "first" to "fourth" changes nothing.
     */
    private void tabChanged(String tabId) {
        if (tabId.equals("first")) {
            tabhost.setCurrentTabByTag("\u9996\u9875");
        } else if (tabId.equals("second")) {
            tabhost.setCurrentTabByTag("\u5fc5\u5907\u8f6f\u4ef6");


        } else if (tabId.equals("third")) {

            tabhost.setCurrentTabByTag("\u9009\u9879\u8bbe\u7f6e");

        } else if (tabId.equals("fourth")) {

            tabhost.setCurrentTabByTag("\u6211\u7684\u6536\u85cf"
);
        }

    }

    /**
     * Builds one tab indicator from the tabwidget layout: tag becomes the label at 13 dip, and res
     * is set as the image view's background rather than its source.
     */
    private View createContent(String tag, int res) {
        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null, false);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        ImageView img = (ImageView) view.findViewById(R.id.img_name);

        textView.setText(tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        img.setBackgroundResource(res);

        return view;
    }

    /*
     * 通过反射调用 AppOpsManager.checkOp 检查悬浮窗权限
     */
    public static boolean getAppOps(Context context) {
        // Starts false, so a missing service or any exception during the reflective call reports
        // the permission as not granted.
        boolean isOp = false;
        try {
            Object object = context.getSystemService("appops");
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            // The signature matched is checkOp(int op, int uid, String packageName); getMethod
            // throws when the method is absent, and the catch below turns that into false.
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject1 = new Object[3];
            arrayOfObject1[0] = Integer.valueOf(24);//OP_SYSTEM_ALERT_WINDOW
            // Outside a binder transaction getCallingUid returns this process's own uid, so the
            // check covers the app itself.
            arrayOfObject1[1] = Integer.valueOf(Binder.getCallingUid());
            arrayOfObject1[2] = context.getPackageName();
            int m = ((Integer) method.invoke(object, arrayOfObject1))
                    .intValue();
            // Only MODE_ALLOWED counts as granted; ignored, errored and default modes all give
            // false.
            isOp = m == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {

        }
        return isOp;
    }

    /**
     * True when the secure setting that lists enabled notification listeners contains this package
     * name as a substring; false when that setting is absent.
     */
    private boolean notificationListenerEnable() {
        boolean enable = false;
        String packageName = getPackageName();
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            enable = flat.contains(packageName);
        }
        return enable;
    }

    private void gotoSet() {
        Intent intent = new Intent();
        // API 26 and later pass the package through the public extra; API 21 to 25 pass the
        // package and uid extras that older settings screens read; below 21 the app's details page
        // opens instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);

        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK starts the settings screen in its own task, outside this activity's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 通过 WebService 获取最新版本信息
     *
     * @return
     */
    private String UpdateSoftware() {
        // Calls the mUpdateSoftware web method with the device identifiers and certificate held in
        // StaticParam, and returns the reply as a string, or null when the call throws, the cast
        // fails or the response is empty.
        String strResult = null;
        UpdateSoftwareDao updateDao = new UpdateSoftwareDao();
        String url = SoapParam.url;
        String targetId = SoapParam.targetNS;
        String method = "mUpdateSoftware";
        SoapObject request = new SoapObject(targetId, method);
        request.addProperty("meid", StaticParam.MEID);
        request.addProperty("imsi", StaticParam.IMSI);
        request.addProperty("cert", StaticParam.CERT_DATA);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
        envelope.dotNet = SoapParam.dotNet;
        envelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE(url);
        try {
            // The SOAP action is the namespace and method name joined with nothing between them.
            ht.call(targetId + method, envelope);
            if (envelope.getResponse() != null) {
                strResult = (String) envelope.getResponse();
            }
        } catch (Exception ex) {
            Log.e("AboutActivity--UpdateSoftware()--", "ex:" + ex.toString());
        }
        return strResult;
    }

    /**
     * Runs UpdateSoftware on a worker thread and handles its reply on the main thread; the empty
     * overrides add no behaviour.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Integer, String> {

        public CheckUpdateTask() {
            super();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // UpdateSoftware catches its own call errors, so this catch only covers anything
            // thrown outside its try block.
            try {
                return UpdateSoftware();
            } catch (Exception e) {
                Log.e("CheckUpdateTask:doInBackground()", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String updateTmp) {
            if (updateTmp != null) {
                // Stays 1 if the package lookup fails, so any server version above 1 then triggers
                // the update prompt.
                int localVersion = 1;

                try {
                    PackageManager pm = NewMainActivity.this.getPackageManager();
                    PackageInfo pinfo = pm.getPackageInfo(NewMainActivity.this.getPackageName(), 0);
                    localVersion = pinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("AboutActivity-updateAPK()-1", "ex:" + e.toString());
                }
                // The reply must have the form "versionCode@@url". A reply without "@@", or with a
                // non-numeric first part, is logged and ignored.
                String[] updateTmpAry = updateTmp.split("@@");
                if (updateTmpAry.length < 2) {
                    Log.e("CheckUpdateTask:onPostExecute()", "reply:" + updateTmp);
                    return;
                }
                int serverVersion;
                try {
                    serverVersion = Integer.parseInt(updateTmpAry[0]);
                } catch (NumberFormatException e) {
                    Log.e("CheckUpdateTask:onPostExecute()", "ex:" + e.toString());
                    return;
                }
                // Worked example: a reply of "12@@" followed by an address gives serverVersion 12,
                // and any parts after a second "@@" are ignored. With installed code 10 the dialog
                // below offers the address; with 12 or higher the else branch saves the installed
                // code, since only a strictly lower local code counts as outdated.
                updateNewUrl = updateTmpAry[1];
                Log.e("\u7248\u672c\u53f7", updateTmpAry[0]);
                if (localVersion < serverVersion) {
                    String about_update = "\u5b9d\u5e94\u79fb\u52a8\u529e\u516c\u5df2\u53d1\u5e03\u65b0\u7248\u672c\uff0c\u662f\u5426\u4e0b\u8f7d\u66f4\u65b0\uff1f";
                    new AlertDialog.Builder(mContext).setIcon(R.drawable.ic_launcher).setTitle(R.string.prompt).setMessage(about_update).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens updateNewUrl with a VIEW intent in a new task; the negative
                            // button does nothing beyond the dialog's default dismissal.
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(updateNewUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    // When the app is up to date, the login time and flag are written again, as in
                    // init(), with the installed version.
                    String LoginData = DateUtil.getDate();

                    // The version saved here is what the next onCreate compares with the installed
                    // code in its overlay-prompt test; it is written only when the app is current.
                    SharedPreferences mySharedPreferences = NewMainActivity.this.getSharedPreferences("ByLogin", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("time", LoginData);
                    editor.putString("isLogin", "1");
                    editor.putString("version", String.valueOf(localVersion));
                    editor.commit();
                }

            } else {
                // A null reply, from a network or service failure, shows a message-only alert with
                // no buttons, which back or an outside tap closes.
                new AlertDialog.Builder(mContext).setMessage("\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01").show();
                Log.e(toString() + ":onPostExecute()", "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every menu click closes and clears the popup first, so the next menu tap builds a new
        // one.
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            popupwindow = null;
        }
        // Each item starts its screen as a new activity on top of this one; tv_4 can only be
        // clicked when dailyRights made it visible.
        switch (v.getId()) {
            case R.id.tv_5:
                Intent itt_home = new Intent(mContext, HomeActivity.class);
                startActivity(itt_home);
                break;
            case R.id.tv_1:
                Intent itt_doc = new Intent(mContext, DocActivity.class);
                startActivity(itt_doc);
                break;
            case R.id.tv_2:
                Intent itt_notice = new Intent(mContext, NoticeActivity.class);
                startActivity(itt_notice);
                break;
            case R.id.tv_3:
                Intent itt_sjw = new Intent(mContext, FileMainActivity.class);
				startActivity(itt_sjw);
                break;
            case R.id.tv_4:
                Intent itt_pre = new Intent(mContext, PersonnelManagementAct.class);
                startActivity(itt_pre);
                break;

        }
    }
}
