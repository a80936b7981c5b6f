package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;

import java.util.List;

/**
 * Month plans: the week view's rows, showing the month ("yyyy年M月", held in add_day) and the plan
 * text.
 */
public class LogMonthAdapter extends LogWeekAdapter {

	public LogMonthAdapter(Context paramContext, List<LogDao> li) {
		super(paramContext, li);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		LogDao log = (LogDao) getItem(position);
		((TextView) row.findViewById(R.id.time)).setText(log.getAdd_day());
		return row;
	}
}
