/*
 * Feeds an ExpandableListView from two parallel lists: groups.get(i) heads the group whose
 * departments are children.get(i). Both lists must therefore have the same length and order. Group
 * and child views both come from row, which only moves the text further right for departments
 * (left padding 64) than for groups (40).
 */
package com.zenvilix.byoa.file;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;

import java.util.List;

/**
 * Groups of departments and their departments, for picking an issuing department. Each row is a
 * TextView with the name.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<GroupDao> groups;
	private List<List<DeptDao>> children;

	public ExpandableListAdapter(Context context, List<GroupDao> groups, List<List<DeptDao>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This throws when children has fewer entries than groups, because the group position
		// indexes both lists.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions and change whenever the lists change, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only unique within its group: the first department of every group gets
		// id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(convertView, groups.get(groupPosition).getGroupName(), 40);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(convertView, children.get(groupPosition).get(childPosition).getDeptName(), 64);
	}

	private TextView row(View convertView, String text, int left) {
		// A recycled view is reused only when it is a TextView. Padding, colour and text are set
		// again on each call, so a former group row can safely come back as a department row.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setPadding(left, 16, 8, 16);
		tv.setTextColor(Color.BLACK);
		tv.setText(text);
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets a tap on a department reach the list's child-click listener.
		return true;
	}
}
