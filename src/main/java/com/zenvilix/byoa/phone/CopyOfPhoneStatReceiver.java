/*
 * Receives call broadcasts and shows a draggable overlay inflated from phone_show_person. The
 * overlay is added to the window manager when an outgoing call starts or the phone rings, and
 * removed when the call state returns to idle. The overlay view, its layout params, the window
 * manager and the added flag are static, so they outlive the receiver instance the system creates
 * for each broadcast. The touch anchor fields live in the instance whose listener is currently
 * installed. Dragging moves the window only vertically: the listener computes an offset,
 * refreshView writes it into params.y, and refresh updates the window in place.
 */
package com.zenvilix.byoa.phone;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenvilix.byoa.R;

import java.util.ArrayList;

public class CopyOfPhoneStatReceiver extends BroadcastReceiver {

	TelephonyManager telMgr;
	String TAG = "PhoneStatReceiver";
	private int statusBarHeight;
	/**
	 * Static so every broadcast sees whether the shared view is already attached; adding an
	 * attached view a second time would make the window manager throw.
	 */
	private static boolean viewAdded = false;
	private static View view;
	private static WindowManager.LayoutParams params;
	private static WindowManager windowManager;
	private LayoutInflater inflater;
	private float x;
	private float y;
	private float mTouchStartX;
	private float mTouchStartY;
	private boolean initViewPlace = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "intent.getAction():" + action);

		inflater = LayoutInflater.from(context);
		// The view is inflated once per process and reused, so each later broadcast only swaps its
		// touch listener.
		if (view == null) {
			view = inflater.inflate(R.layout.phone_show_person, null);
		}

		/* 监听触屏事件 */
		initViewPlace = false;
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();

				switch (eventaction) {

				case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在屏幕的坐标

					// The first press stores the raw finger position as the anchor. Later presses
					// shift the anchor by the gap between this press and the last move, so the
					// window does not jump. Example: anchor y 300, last move y 500 (offset 200); a
					// press at y 520 gives anchor 320, so the offset stays 200.
					if (!initViewPlace) {
						initViewPlace = true;
						mTouchStartX = event.getRawX();
						mTouchStartY = event.getRawY();
						x = event.getRawX();
						y = event.getRawY();
						Log.i(TAG, "startX:" + mTouchStartX + "=>startY:" + mTouchStartY);
					} else {
						mTouchStartX += event.getRawX() - x;
						mTouchStartY += event.getRawY() - y;
					}
					break;

				case MotionEvent.ACTION_MOVE:// 移动事件
					// 更新浮动窗口位置参数
					x = event.getRawX();
					y = event.getRawY();

					// The offset is the finger position minus the anchor; only its y part moves
					// the window.
					refreshView((int) (x - mTouchStartX), (int) (y - mTouchStartY));
					break;
				default:
					break;
				}
				return true;
			}
		});

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 拨打电话
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "Intent.EXTRA_PHONE_NUMBER：" + number);

			if (!viewAdded) {
				showTopWindow(context, view);
			}
			viewAdded = true;
		} else {
			// 接电话
			telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // TELEPHONY电话
																								// SERVICE服务
			String number = "";

			switch (telMgr.getCallState()) {

			case TelephonyManager.CALL_STATE_RINGING: // 电话等待接听
				// The caller's number is read from the broadcast's "incoming_number" extra; here
				// it is only logged.
				number = intent.getStringExtra("incoming_number");
				Log.i(TAG, "number:" + number);

				if (!viewAdded) {
					showTopWindow(context, view);
				}
				viewAdded = true;
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK: // 电话接听
				Log.i(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");

				break;

			case TelephonyManager.CALL_STATE_IDLE: // 电话挂断
				Log.i(TAG, "TelephonyManager.CALL_STATE_IDLE");

				// Removal only when the flag says the view is attached, since removing a detached
				// view throws.
				if (viewAdded) {
					clearTopWindow(context, view);
				}
				viewAdded = false;
				break;

			}

		}

	}

	/**
	 * Builds new params on every call and stores them in the static field that refreshView later
	 * changes. TYPE_PHONE puts the view above other apps, and FLAG_NOT_FOCUSABLE leaves key input
	 * to the window underneath. Gravity.CENTER makes params.y an offset from the screen centre.
	 */
	public void showTopWindow(Context context, View view) {
		// 获取windowManager
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		params = new WindowManager.LayoutParams();

		// 系统提示类型,重要
		params.type = WindowManager.LayoutParams.TYPE_PHONE;

		// 状态：不自动聚焦
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 透明底,重要
		params.format = PixelFormat.TRANSLUCENT;

		// 默认透明度
		params.alpha = 1.0f;

		// 设置悬浮窗口长宽数据
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		params.gravity = Gravity.CENTER;
		// 置VIEW
		windowManager.addView(view, params);
	}

	// 清空最顶层window
	public void clearTopWindow(Context context, View view) {
		Log.i(TAG, "移除最顶层view-----1");
		// Uses the application context's window manager, the same one showTopWindow added the view
		// to.
		if (view != null) {
			Log.i(TAG, "移除最顶层view-----2");
			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(view);
		}
	}

	/**
	 * The x argument is only logged; only y reaches params, so the window moves vertically.
	 */
	public void refreshView(int x, int y) {
		params.y = y;

		Log.i(TAG, "params.x = " + x + "，params.y = " + y + ",statusBarHeight = " + statusBarHeight);

		// 刷新
		refresh();
	}

	private void refresh() {
		// Updates the layout while attached; otherwise re-adds the view with the current params
		// and marks it attached.
		if (viewAdded) {
			windowManager.updateViewLayout(view, params); // 刷新显示
		} else {
			windowManager.addView(view, params);// 重新Touch View还原位置，需要这么处理
			viewAdded = true;
		}
	}

	// 获取联系人
	private ArrayList<String> getPhoneNum(Context context) {
		// Collects every phone number of every contact. It runs one Phone query per contact,
		// filtered by that contact's CONTACT_ID, and reads the DATA1 column of each row. Numbers
		// come out in contact order and may repeat; with no contacts the list is empty.
		ArrayList<String> numList = new ArrayList<String>();

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

			while (phone.moveToNext()) {
				String strPhoneNumber = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				numList.add(strPhoneNumber);
				Log.v("tag", "strPhoneNumber:" + strPhoneNumber);
			}
			// Each inner cursor is closed before the next contact is queried, so only two cursors
			// are open at any time.
			phone.close();
		}
		cursor.close();

		return numList;
	}

}
