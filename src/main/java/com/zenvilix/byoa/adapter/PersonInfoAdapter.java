package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.util.List;

/**
 * Rows of a contact card: the title StaticParam.person_info_title[i] beside the value at i.
 */
public class PersonInfoAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PersonInfoAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_personinfo, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(StaticParam.person_info_title[position]);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position));
		return convertView;
	}
}
