/*
 * Two-level expandable list with one OneBean per group and that group's getList of TwoBean items
 * as children, each row showing only a title. Data arrive only through notifyDataSetChanged(List),
 * which swaps in the whole list and redraws. Until then the list is empty and no groups show. A
 * tap on a child row goes straight to the OnTwoItemClickListener with its positions, not through
 * the list view's own child-click callback.
 */
package com.zenvilix.byoa.newlog.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.newlog.person.bean.OneBean;
import com.zenvilix.byoa.newlog.person.bean.TwoBean;

import java.util.ArrayList;
import java.util.List;

/** Departments with their sections; tapping a section tells the listener. */
public class OneTwoAdapter extends BaseExpandableListAdapter {

	/**
	 * Receives positions, not beans, so the receiver resolves them against the list the adapter
	 * currently holds, for example with getChild.
	 */
	public interface OnTwoItemClickListener {
		void onClick(int groupPosition, int childPosition);
	}

	private final LayoutInflater inflater;
	private final OnTwoItemClickListener listener;
	/**
	 * Starts empty, so every count is 0 before the first data arrive.
	 */
	private List<OneBean> list = new ArrayList<OneBean>();

	public OneTwoAdapter(Context context, OnTwoItemClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/**
	 * The given list is kept by reference, not copied. A null list would make getGroupCount throw.
	 */
	public void notifyDataSetChanged(List<OneBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getList must be non-null, or counting its children throws.
		return list.get(groupPosition).getList().size();
	}

	@Override
	public OneBean getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public TwoBean getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child position alone, so ids repeat across groups. hasStableIds returning
		// false tells the view not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_one_title, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title_one)).setText(getGroup(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_two_title, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title_two)).setText(getChild(groupPosition, childPosition).getTitle());
		// The click listener is set again on every bind, so a recycled row reports the positions
		// it shows now. The listener given to the constructor must be non-null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
