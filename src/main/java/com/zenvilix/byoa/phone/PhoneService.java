/*
 * Started service that shows a caller-info overlay. Each start inflates phone_show_person, writes
 * the "displayText" extra into its first line, and adds it as a non-focusable TYPE_PHONE window
 * placed above the screen centre. The view, layout params, window manager and added flag are
 * static, so a new start first removes the window left by the previous one. A vertical drag goes
 * from the touch listener through refreshView to updateViewLayout. onDestroy removes the window,
 * whether the system runs it after a stop or the handler calls it.
 */
package com.zenvilix.byoa.phone;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.DensityUtil;

public class PhoneService extends Service {

	String TAG = "PhoneService";

	private Context context;
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams params;
	private static boolean viewAdded = false;
	private static View view;
	private LayoutInflater inflater;
	private int statusBarHeight;
	private float x;
	private float y;
	private float mTouchStartX;
	private float mTouchStartY;
	private boolean initViewPlace = false;

	// 收到消息时关闭悬浮窗
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PhoneService.this.onDestroy();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can start this service but not bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("PhoneService", "onStartCommand");
		// super.onStartCommand returns START_STICKY, so after the process is killed the system may
		// restart the service with a null intent. With no text to show, the service stops itself.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		context = getApplicationContext();
		inflater = LayoutInflater.from(context);
		// The old window must be removed before the static view is replaced; afterwards nothing
		// would refer to it, and it could never be removed.
		if (viewAdded) {
			clearTopWindow(context, view);
		}
		view = inflater.inflate(R.layout.phone_show_person, null);

		TextView tv = (TextView) view.findViewById(R.id.call_show_first_line);
		tv.setText(intent.getStringExtra("displayText"));

		/* 监听触屏事件 */
		initViewPlace = false;
		view.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();

				switch (eventaction) {

				case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在屏幕的坐标

					if (!initViewPlace) {
						initViewPlace = true;
						mTouchStartX = event.getRawX();
						// Subtracting params.y keeps the window still on the first move. Example:
						// params.y -100 and a press at y 400 give anchor 500; a move to y 410
						// gives y = -90, which is 10 pixels lower.
						mTouchStartY = event.getRawY() - params.y;
						x = event.getRawX();
						y = event.getRawY();
						Log.i(TAG, "startX:" + mTouchStartX + "=>startY:" + mTouchStartY);
					} else {
						// On later presses the anchor shifts by the gap since the last move, so
						// the offset carries over from the previous drag.
						mTouchStartX += event.getRawX() - x;
						mTouchStartY += event.getRawY() - y;
					}
					break;

				case MotionEvent.ACTION_MOVE:// 移动事件
					// 更新浮动窗口位置参数
					x = event.getRawX();
					y = event.getRawY();

					refreshView((int) (x - mTouchStartX), (int) (y - mTouchStartY));
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Every start command shows a new view in place of the one shown before. The receiver stops
		// a running instance before starting another on ringing.
		showTopWindow(context, view);
		viewAdded = true;
		// Adds the view and sets viewAdded before returning, so refresh then updates rather than
		// re-adds.
		return super.onStartCommand(intent, flags, startId);
	}

	public void showTopWindow(Context context, View view) {
		// 初始化WindowManager
		windowManager = getWindowManager(context);
		params = new WindowManager.LayoutParams();// 设置LayoutParams(全局变量）相关参数

		params.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不获取焦点
		params.format = PixelFormat.TRANSLUCENT;// 设置图片格式,使圆角背景透明,重要
		params.alpha = 1.0f;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		params.gravity = Gravity.CENTER; // 设置显示位置
		// With centre gravity a negative y raises the window. It starts above centre by the value
		// DensityUtil.px2dip returns for 200.
		params.y = params.y - DensityUtil.px2dip(context, 200.0f);
		windowManager.addView(view, params);// 置VIEW
	}

	// 清空最顶层window
	public void clearTopWindow(Context context, View view) {
		// isWindowShowing only checks that a view exists, not that it is still attached.
		if (view != null && isWindowShowing()) {
			WindowManager wm = getWindowManager(context);
			wm.removeView(view);
		}
	}

	// 得到windowManager
	private static WindowManager getWindowManager(Context c) {
		// Caches the first WindowManager in the static field, so showTopWindow, clearTopWindow and
		// refresh all use the same instance.
		if (windowManager == null) {
			windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	public void refreshView(int x, int y) {
		// Only y is applied; x is logged and dropped.
		params.y = y;

		Log.i(TAG, "params.x = " + x + "，params.y = " + y + ",statusBarHeight = " + statusBarHeight);

		// 刷新
		refresh();
	}

	private void refresh() {
		if (viewAdded) {
			windowManager.updateViewLayout(view, params); // 刷新显示
		} else {
			windowManager.addView(view, params);// 重新Touch View还原位置，需要这么处理
			viewAdded = true;
		}
	}

	// 获取是否有显示窗口
	public static boolean isWindowShowing() {
		if (view == null)
			return false;
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			// Removing a view that is already detached throws. The catch keeps onDestroy going so
			// the flag is reset and super.onDestroy still runs.
			clearTopWindow(context, view);
		} catch (Exception ex) {
			Log.e(TAG, "clearTopWindow，线程已经停止 = " + ex.getLocalizedMessage());

		}
		// Cleared so the next start does not try to remove the window again.
		viewAdded = false;
		super.onDestroy();
	}
}
