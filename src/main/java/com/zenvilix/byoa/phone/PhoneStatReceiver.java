/*
 * Turns call broadcasts into PhoneService starts and stops. On an outgoing call, or on ringing
 * with a non-empty number, it looks the number up in the local database. If that gives a
 * description, it starts PhoneService with it as "displayText". An idle state always stops the
 * service. Display only happens when StaticParam.SETUP_PHONE_PERSONINFO is set, and it is reloaded
 * from preferences on each broadcast. Receiver instances do not survive between broadcasts, so the
 * state after an outgoing call is kept in the shared preference keys OUTGOING and IDLE_COUNT. Two
 * helpers probe dual-SIM telephony by reflection and record the outcome in flags.
 */
package com.zenvilix.byoa.phone;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.StaticParam;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PhoneStatReceiver extends BroadcastReceiver {

	TelephonyManager telMgr;
	String TAG = "PhoneStatReceiver";

	/**
	 * Set only by the init helpers below: true when their reflective calls succeed, false when any
	 * exception is raised.
	 */
	private boolean isSpreadDoubleSim;
	private boolean isQualcommDoubleSim;
	private boolean isMtkSecondDoubleSim;
	private String spreadTmService;
	private int simId_1;
	private int simId_2;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "intent.getAction():" + action);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		/* 初始化静态参数 */
		StaticParam.InitialPrefs(context);

		// One explicit intent both starts and stops the service, since both name PhoneService by
		// component.
		Intent intentService = new Intent(context, PhoneService.class);

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 拨打电话
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "Intent.EXTRA_PHONE_NUMBER：" + number);

			if (StaticParam.SETUP_PHONE_PERSONINFO) {
				// Marks an outgoing call with IDLE_COUNT 1; the idle branch reads this pair.
				prefs.edit().putBoolean("OUTGOING", true).commit();
				prefs.edit().putInt("IDLE_COUNT", 1).commit();
				String Text = getPersonDesc(context, number);
				// An empty description means no matching person, so no overlay is started.
				if (!Text.equals("")) {
					intentService.putExtra("displayText", Text);
					context.startService(intentService);
				}
			}
		} else {
			// 接电话
			telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // TELEPHONY电话
																								// SERVICE服务

			Log.i(TAG, "telMgr.getCallState():" + telMgr.getCallState() + "");
			Log.i(TAG, "telMgr.getDeviceId():" + telMgr.getDeviceId());

			String number = "";

			// Branches on the current state reported by TelephonyManager, not on a state extra
			// from the broadcast.
			switch (telMgr.getCallState()) {

			case TelephonyManager.CALL_STATE_RINGING: // 电话等待接听
				number = intent.getStringExtra("incoming_number");
				Log.e(TAG, "手机来电:" + number);

				// The number may be null or empty; a toast then reports that it is unavailable,
				// and no lookup runs.
				if (number != null && !number.equals("")) {
					Toast.makeText(context, "来电号码:" + number, Toast.LENGTH_LONG).show();

					/* 如果有配置显示通话人信息，先停止第一个来电的显示 */
					if (StaticParam.SETUP_PHONE_PERSONINFO) {
						// Looks for PhoneService by class name among up to 50 running services. A
						// running one is stopped first, so a second caller replaces the first
						// caller's overlay.
						boolean isExistPhoneService = CommFunc.BackgroundServiceIsStart(
								((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(50),
								"com.zenvilix.byoa.phone.PhoneService");

						if (isExistPhoneService) {
							context.stopService(intentService);
							Log.e(TAG, "第一个来电的显示服务停止：--停止--");
						}

						String Text = getPersonDesc(context, number);
						if (!Text.equals("")) {
							intentService.putExtra("displayText", Text);
							context.startService(intentService);
						}
					}

				} else {
					Toast.makeText(context, "获取不到来电号码！", Toast.LENGTH_LONG).show();
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话接听
				// An answered call clears the outgoing markers.
				prefs.edit().remove("OUTGOING").commit();
				prefs.edit().remove("IDLE_COUNT").commit();
				Log.e(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");

				break;

			case TelephonyManager.CALL_STATE_IDLE: // 电话挂断
				Log.e(TAG, "电话挂断");
				number = intent.getStringExtra("incoming_number");
				Log.e(TAG, "CALL_STATE_IDLE___number2:" + number);

				/* 如果配置显示通话人信息，更新拨出状态标记 */
				if (StaticParam.SETUP_PHONE_PERSONINFO) {
					boolean isExistPhoneService = CommFunc.BackgroundServiceIsStart(
							((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(50),
							"com.zenvilix.byoa.phone.PhoneService");
					if (isExistPhoneService) {
						/* 拨出后第一次空闲状态，记为第二次；否则清除标记 */
						if (prefs.getBoolean("OUTGOING", false)
								&& prefs.getInt("IDLE_COUNT", 0) == 1) {
							Log.e(TAG, "外拔测试：--跳过--");
							prefs.edit().putBoolean("OUTGOING", true).commit();

							prefs.edit().putInt("IDLE_COUNT", 2).commit();

						} else {
							prefs.edit().remove("OUTGOING").commit();
							prefs.edit().remove("IDLE_COUNT").commit();
						}

					}
				}

				// Runs on every idle broadcast, whether or not the markers were updated.
				context.stopService(intentService);
				Log.e(TAG, "外拔测试：--停止--");

				break;
			}

		}

	}

	/* 取出personinfo内容 */
	private String getPersonDesc(Context context, String PhoneNum) {

		// Returns "name,department,position", or "" when no person matches the number. A
		// department stored on the person is used as is. Otherwise the department comes from a
		// chain: person id, then queryDeptID, then queryBmksdepID, then queryDepdepID. If that
		// chain finds nothing, one more queryBmksdepID step is tried, and the department is left
		// empty if that also finds nothing. A null position is joined as the text "null".
		String Text = "";
		/* 获取数据库并开始连接 */
		DatabaseHelper localDatabaseHelper = new DatabaseHelper(context);
		PersonDao pDao = new PersonDao("demo_user");

		// 在personinfo表中按电话号码查询
		pDao = localDatabaseHelper.queryPersonByPhoneNum(localDatabaseHelper.getReadableDatabase(), PhoneNum);

		/*
		 * Person表中查询到相关联系人，加载组织机构数据
		 */
		if (pDao.getUserName() != null) {
			if (pDao.getDeptName() == null || "".equals(pDao.getDeptName())) {
				String depID = localDatabaseHelper
						.queryDeptID(localDatabaseHelper.getReadableDatabase(), pDao.getpID());
				String ksbm = localDatabaseHelper.queryBmksdepID(localDatabaseHelper.getReadableDatabase(), depID);

				List<DeptDao> deptIDList = new ArrayList<DeptDao>();
				deptIDList = localDatabaseHelper.queryDepdepID(localDatabaseHelper.getReadableDatabase(), ksbm);

				if (deptIDList.size() != 0) {
					Text = pDao.getUserName() + "," + deptIDList.get(0).getDeptName() + "," + pDao.getPosition();
				} else {
					depID = localDatabaseHelper.queryBmksdepID(localDatabaseHelper.getReadableDatabase(), ksbm);
					deptIDList = localDatabaseHelper.queryDepdepID(localDatabaseHelper.getReadableDatabase(), depID);
					String deptName = deptIDList.size() != 0 ? deptIDList.get(0).getDeptName() : "";
					Text = pDao.getUserName() + "," + deptName + "," + pDao.getPosition();
				}
			} else {
				Text = pDao.getUserName() + "," + pDao.getDeptName() + "," + pDao.getPosition();
			}
		}

		if (Text.equals("")) {

		}

		// Closes the helper once all queries are done; every query above opened the database
		// through it.
		localDatabaseHelper.close();
		return Text;
	}

	/**
	 * Class.forName throws if the internal Phone class is absent. TelephonyManager.getDefault(int)
	 * is then invoked for simId_1 and simId_2, and both device ids are logged. Any exception,
	 * including a null result, leaves isMtkSecondDoubleSim false; otherwise it becomes true.
	 */
	private void initMtkSecondDoubleSim(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class.forName("com.android.internal.telephony.Phone");
			Method getSimId = TelephonyManager.class.getMethod(
					"getDefault", new Class[] { int.class });

			TelephonyManager tm1 = (TelephonyManager) getSimId.invoke(
					telephony, new Object[] { simId_1 });
			TelephonyManager tm2 = (TelephonyManager) getSimId.invoke(
					telephony, new Object[] { simId_2 });
			Log.i(TAG, "tm1.getDeviceId()：" + tm1.getDeviceId());
			Log.i(TAG, "tm2.getDeviceId()：" + tm2.getDeviceId());

		} catch (Exception except) {
			Log.e(TAG, "initMtkSecondDoubleSim：" + except.toString());
			isMtkSecondDoubleSim = false;
			return;
		}
		isMtkSecondDoubleSim = true;
		return;
	}

	/**
	 * Calls the static PhoneFactory.getServiceName(TELEPHONY_SERVICE, 1) to get the second SIM's
	 * service name, then fetches a TelephonyManager under that name. If no such service exists,
	 * tm2 is null and the logging throws, so isSpreadDoubleSim ends up false.
	 */
	private void initSpreadDoubleSim(Context context) {
		try {
			Class<?> factoryClass = Class
					.forName("com.android.internal.telephony.PhoneFactory");
			Method getServiceName = factoryClass.getMethod("getServiceName",
					new Class[] { String.class, Integer.TYPE });
			this.spreadTmService = ((String) getServiceName.invoke(factoryClass,
					new Object[] { Context.TELEPHONY_SERVICE, Integer
							.valueOf(1) }));

			TelephonyManager tm1 = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			TelephonyManager tm2 = (TelephonyManager) context
					.getSystemService(this.spreadTmService);

			Log.i(TAG, "tm1.getDeviceId()：" + tm1.getDeviceId());
			Log.i(TAG, "tm2.getDeviceId()：" + tm2.getDeviceId());

		} catch (Exception except) {
			Log.e(TAG, "initSpreadDoubleSim：" + except.toString());
			isSpreadDoubleSim = false;
			return;
		}
		isSpreadDoubleSim = true;
		return;
	}

}
