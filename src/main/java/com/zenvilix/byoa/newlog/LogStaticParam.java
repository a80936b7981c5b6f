/*
 * Holds process-wide mutable static state that the log screens read and write directly: login
 * identity, permission flags, the month being viewed, selected people and approvers, and device
 * identifiers. Values live until the process ends or another assignment replaces them.
 * InitialPrefs fills MEID and IMSI from the telephony service. When the device ID is null, it
 * falls back to the system serial-number property, read through reflection.
 */
package com.zenvilix.byoa.newlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LogStaticParam {
	public static  String MEID = "";
	public static  String IMSI;
	public static String PWD="";
	public static String CERT_DATA="-1";
	public static String PORT_ID="";
	public static  String deptName="";
	public static  String depid="";
	public static String userName="";
	public static  String ROLE_NAME="";
	public static Boolean ISLOGOUT = false;
	public static String userDep = "";
	public static String ACCOUNT = "";
	public static String LOGIN_NAME = "";
	public static String lOGIN_ID = "";
	public static String lOGIN_DEPT = "";
	public static String LOGIN_PWD;
	public static String LOGIN_USER;
	public static int TAB_CHANGE = 0 ;
	public static String dailyRights = "";//工作日志权限
	public static String USER_PORT_ID="";//登录userportid
	public static int PER_NUMS = 20;//日志列表每次加载的数量
	//判断登录方式（true 用账号登录，false 用户名登录）
	public static boolean LOGIN_TYPE;	
	public static int LEAVE_RIGHTS = 0;//请假权限
	public static int DAILY_WRITE = 0 ;//填写日志权限
	public static int AGENT_RIGHT = 0;//代理权限
	public static int RMP_RIGHT = 0;//审批权限
	
	public static int MOBILE_FLAG = 0;
	
	public static String SETUP_NETADDRESS;
	
	
	public static int LOG_F_TIME=0;//初始时间
	public static int LOG_TIME=0;
	/**
	 * Month string in "yyyy-MM" form; LogUserListActivity.loadingData sends it as daily_month, so
	 * it decides which month is fetched.
	 */
	public static String LOG_P_TIME="";//查看时间，在头文件，个人列表返回页面
	/**
	 * Read by LogUserListActivity.setDateTime for the header and LogTime, so it must hold a
	 * four-digit year before that screen opens; each month arrow click rewrites it.
	 */
	public static int LOG_YEAR=0;//日志查看时间，年
	/**
	 * Month as 1 to 12, with no leading zero; the month arrows wrap 12 to 1 and 1 to 12 while
	 * adjusting LOG_YEAR.
	 */
	public static int LOG_MONTH=0 ;//日志查看时间，月

	public static String testTiemString ="";//申请对应间的时间
	public static int LogDate = 0;//初始时间
	/**
	 * Month as a yyyyMM integer, four-digit year then two-digit month; the arrow handlers split it
	 * with substring(0,4) and substring(4,6), so it needs exactly six digits.
	 */
	public static int LogTime = 0;//查看时间
	public static int LOG_FLAG= 0;//判断日志从日志列表进入，还是从代办进入
	
	//代办日志中选择人部分
	public static String SELECT_USER_PORT_ID = "";//选择人的portid
	public static String SELECT_DEP = "";
	public static String SELECT_NAME = "";
	
	public static String uid = "";
	public static String deptname = "";
	
	public static Boolean SETUP_PHONE_PERSONINFO = true;  //为true显示邮箱和电话号码   为false隐藏
	
	public static String GUSTURE_PASSWORD = "";//手势密码，需要character
	public static Boolean GUSTURE_VALID = true;//是否显示手势密码界面。
	
	//批量日志相关。
	 public static List<String> PERSONS_ID_LIST = new ArrayList<String>(); 
	 public static List<String> PERSONS_NAME_LIST = new ArrayList<String>();
	 public static Map<String, String> PERSONS_MAP = new HashMap<String, String>();
	
	//保存审批人信息。
	 public static List<String> RMP_ID_LIST = new ArrayList<String>(); 
	 public static List<String> RMP_NAME_LIST = new ArrayList<String>();
	 public static Map<String, String> RMP_MAP = new HashMap<String, String>();
	 
	 //保存电话号码信息
	 public static Boolean IS_MOBILE_NO = false;
	 //得到手机号码。
	 public static Map<String, String> TIPS_MAP = new HashMap<String, String>();
	 public static String TIPS_TYPE = "";
	 public static String TIPS_MOBILE = "";
	//设置为桌面应用了  ，跳转的时候控制动画
	 public static Boolean ISOPEN = true;
	

	/**
	 * Needs a Context that supplies the telephony service; getDeviceId and getSubscriberId need
	 * the phone-state permission on Android.
	 */
	public static void InitialPrefs(Context context) {
		

		PreferenceManager.getDefaultSharedPreferences(context);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		MEID = tm.getDeviceId();
		IMSI = tm.getSubscriberId();
		LogStaticParam.MEID = MEID;
		LogStaticParam.IMSI = IMSI;
				getProvidersName(IMSI,context);
		// Falls back to SystemProperties.get("ro.serialno", "unknown") through reflection because
		// that class is hidden; a missing property yields "unknown".
		if (MEID == null) {
			// 如果MEID为空则获取序列号作为设备唯一标识
			/* 获取手机的可用序列号 */
			try {
				Class clazz = Class.forName("android.os.SystemProperties");
				Method getMethod = clazz.getMethod("get",
						new Class[] { String.class, String.class });
				String serial = (String) getMethod.invoke(clazz, new Object[] {
						"ro.serialno", "unknown" });
				/* 序列号作为MEID */
				MEID = serial;
			} catch (Exception e) {
				// On any reflection failure the error is only logged, and MEID stays null.
				Log.e("MEID失败", "获取MEID失败");
			}

		}

	}
	/**
	 * Ignores both arguments and always resets MOBILE_FLAG to 0.
	 */
	public static void getProvidersName(String IMSI,Context context) {
		LogStaticParam.MOBILE_FLAG=0;
		}

}
