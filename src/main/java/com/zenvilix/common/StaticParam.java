/*
 * Keeps the client's shared state in static fields that any screen reads and writes directly.
 * InitialPrefs loads the device ids and the settings into them and sets SoapParam's URLs, so it
 * has to run before any server address is used. Until then the settings fields hold their declared
 * defaults.
 */
package com.zenvilix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvilix.byoa.newlog.LogStaticParam;

/**
 * Process-wide state of the office client: device ids, login results and settings.
 */
public class StaticParam {
	// 设备标识
	public static String MEID = "";
	public static String IMSI = "";
	// 没有安全卡时的证书
	public static String CERT_DATA = "-1";
	public static boolean LOGIN_TYPE;
	// 分享SDK
	public static String AppId = "";
	public static String AppSecret = "";

	// 登录信息: "portid@@role"
	public static String PORT_ID = "";
	public static int USER_PORT_ID;
	public static String PORT_NAME = "";
	public static String dailyRights = "";
	public static String GUSTURE_PASSWORD = "";
	public static String AD_IMG_URL = "";
	public static String AD_WEB_URL = "";
	public static int IS_GW;
	public static int IS_TXL;
	public static String deptName = "";
	public static String deptname = "";
	public static String depid = "";
	public static String userName = "";
	public static String userDep = "";
	public static String uid = "";
	// 联系人名片各行的标题，顺序同 PersonInfoActivity 的取值
	public static String[] person_info_title = { "办电", "手机1", "手机2", "短号1", "短号2", "单位电话", "单位传真", "部门", "科室", "职位" };

	// 角色
	public static final String ROLE_XLD = "县领导";
	public static final String ROLE_ZYFZR = "主要负责人";
	public static final String ROLE_FZTZ = "副职同志";

	// 列表每次加载的数量
	public static int PER_NUMS = 20;

	// 新闻栏目代码
	public static final String NEWS_XWPD = "XWPD";
	public static final String NEWS_DJYD = "DJYD";
	public static final String NEWS_DWGG = "DWGG";
	public static final String NEWS_XXJY = "XXJY";

	// 推送或列表打开的记录
	public static String PUSH_DOC_ID = "";
	public static String PUSH_MAIL_ID = "";
	public static String PUSH_NOTICE_ID = "";

	// 旧版日志
	public static int LogTime = 0;
	public static int LogDate = 0;
	public static int LOG_FLAG = 0;
	public static String testTiemString = "";

	// 设置
	public static final String KEY_NETADDRESS = "setup_netaddress";
	/**
	 * Preference keys for the three settings; InitialPrefs reads each one into the SETUP_ field
	 * below it.
	 */
	public static final String KEY_PHONE_PERSONINFO = "setup_phone_personinfo";
	public static final String KEY_AUTORUN = "setup_autorun";
	/**
	 * These are the same defaults that InitialPrefs passes to the preference reads, so an unset
	 * preference leaves these values as declared.
	 */
	public static String SETUP_NETADDRESS = "";
	public static boolean SETUP_PHONE_PERSONINFO = true;
	public static boolean SETUP_AUTORUN = true;

	/**
	 * Reads the device ids as LogStaticParam does, then the settings; the server address sets
	 * SoapParam's URLs.
	 */
	public static void InitialPrefs(Context context) {
		// Runs first, because MEID and IMSI are copied from LogStaticParam only after it has
		// loaded them.
		LogStaticParam.InitialPrefs(context);
		MEID = LogStaticParam.MEID;
		IMSI = LogStaticParam.IMSI;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SETUP_NETADDRESS = prefs.getString(KEY_NETADDRESS, "");
		SETUP_PHONE_PERSONINFO = prefs.getBoolean(KEY_PHONE_PERSONINFO, true);
		SETUP_AUTORUN = prefs.getBoolean(KEY_AUTORUN, true);
		// Comes after SETUP_NETADDRESS is read, so every SoapParam URL is rebuilt from the stored
		// address.
		SoapParam.setAddress(SETUP_NETADDRESS);
	}
}
