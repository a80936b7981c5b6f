package com.zenvilix.byoa.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows with a checkbox for the person pickers. The check map is keyed by position and holds an
 * entry for every row: rows that the callers leave out of it count as unchecked.
 */
public class DemoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DemoBean> datas;
	private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();

	public DemoAdapter(Context context, List<DemoBean> datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		configCheckMap(false);
	}

	/** Checks or unchecks every row. */
	public void configCheckMap(boolean checked) {
		checkMap.clear();
		for (int i = 0; i < datas.size(); i++) {
			checkMap.put(i, checked);
		}
	}

	public Map<Integer, Boolean> getCheckMap() {
		return checkMap;
	}

	@Override
	public void notifyDataSetChanged() {
		Iterator<Integer> keys = checkMap.keySet().iterator();
		while (keys.hasNext()) {
			if (keys.next() >= datas.size()) {
				keys.remove();
			}
		}
		for (int i = 0; i < datas.size(); i++) {
			if (!checkMap.containsKey(i)) {
				checkMap.put(i, false);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DemoBean bean = datas.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.cbCheck.setVisibility(bean.isCheckable() ? View.VISIBLE : View.GONE);
		holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checkMap.put(position, isChecked);
			}
		});
		holder.cbCheck.setChecked(Boolean.TRUE.equals(checkMap.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvTitle;
		public CheckBox cbCheck;
	}
}
