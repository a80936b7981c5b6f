package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;

import java.util.List;

/**
 * Month plans: each row shows the month ("yyyy年M月", held in add_day) and the plan text.
 */
public class LogMonthAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<LogDao> list;

	public LogMonthAdapter(Context paramContext, List<LogDao> li) {
		layoutInflater = LayoutInflater.from(paramContext);
		list = li;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.log_week_item, null);
		}
		((TextView) convertView.findViewById(R.id.time)).setText(list.get(position).getAdd_day());
		((TextView) convertView.findViewById(R.id.content)).setText(list.get(position).getAmContent());
		return convertView;
	}
}
