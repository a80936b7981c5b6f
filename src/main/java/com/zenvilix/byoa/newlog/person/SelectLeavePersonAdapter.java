/*
 * Shows one checkbox row per name and reads each row's tick from a static map of positions, which
 * the constructor replaces with one false entry per position. Other code reads and writes ticks
 * through getIsSelected without holding the adapter, and getView only reads the map.
 */
package com.zenvilix.byoa.newlog.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zenvilix.byoa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The people of one department, each with a tick. Which positions are ticked is kept in a map
 * shared with the picker, made anew, all unticked, for each list.
 */
public class SelectLeavePersonAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares one map and the most recently constructed adapter's
	 * positions win.
	 */
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private final LayoutInflater inflater;
	private final ArrayList<String> list;

	public SelectLeavePersonAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The map is replaced rather than cleared, so a map obtained earlier from getIsSelected
		// keeps the old ticks and no longer drives the rows.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_three_title, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.tv_title_three);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cb.setText(list.get(position));
		// Every shown position needs an entry, and only the constructor adds entries. If the list
		// grows later, get returns null and unboxing it throws NullPointerException.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb;
	}
}
