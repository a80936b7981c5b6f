/*
 * Wraps one DatePicker in an AlertDialog with OK and cancel buttons, and hands the chosen date to
 * the listener when OK is pressed. The picker starts at the given date. When isDayVisible is
 * false, the day column is looked up by the platform's internal "day" id and hidden.
 */
package com.zenvilix.byoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zenvilix.byoa.R;

/**
 * A date picker in a dialog, used by the log screens to pick a month. The month is 0-based, as
 * DatePicker gives it; without isDayVisible the day column is hidden.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
	}

	private final DatePicker mDatePickerStart;
	private final OnDateSetListener mCallBack;

	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePickerStart = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePickerStart.init(year, monthOfYear, dayOfMonth, null);
		if (!isDayVisible) {
			// If the platform has no view with that id, the lookup gives null and the day column
			// stays visible.
			View day = mDatePickerStart.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus first commits a value still being typed into a picker field before it
			// is read.
			mDatePickerStart.clearFocus();
			mCallBack.onDateSet(mDatePickerStart, mDatePickerStart.getYear(), mDatePickerStart.getMonth(),
					mDatePickerStart.getDayOfMonth());
		}
	}
}
