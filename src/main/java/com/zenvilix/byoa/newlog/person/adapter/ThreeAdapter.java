package com.zenvilix.byoa.newlog.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.person.bean.ThreeBean;

import java.util.ArrayList;
import java.util.List;

/** The people of one section, each with a tick; tapping a row ticks or unticks it and tells the listener. */
public class ThreeAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onClick(int position, boolean checked);
	}

	private final LayoutInflater inflater;
	private final OnItemClickListener listener;
	private List<ThreeBean> list = new ArrayList<ThreeBean>();

	public ThreeAdapter(Context context, OnItemClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/** The people of the section at groupPosition/childPosition of the department list. */
	public void notifyDataSetChanged(List<ThreeBean> list, int groupPosition, int childPosition) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ThreeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_three_title, parent, false);
		}
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.tv_title_three);
		cb.setText(getItem(position).getTitle());
		cb.setChecked(getItem(position).isChecked());
		// a click ticks or unticks the box before it reaches the listener
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getItem(position).setChecked(cb.isChecked());
				listener.onClick(position, cb.isChecked());
			}
		});
		return convertView;
	}
}
