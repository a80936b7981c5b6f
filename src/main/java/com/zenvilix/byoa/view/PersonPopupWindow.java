package com.zenvilix.byoa.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenvilix.byoa.R;

/**
 * The drop-down under the title of a person's logs: 工作日志, 周计划, 单位周总结 and 月计划. Its rows
 * call the host activity's OnclickTestListener (android:onClick in person_popwindow).
 */
public class PersonPopupWindow extends PopupWindow {
	public PersonPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.person_popwindow, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}
}
