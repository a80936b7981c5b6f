package com.zenvilix.byoa.adapter;

import android.content.Context;

import com.zenvilix.byoa.entity.LeaveCheckDao;

import java.util.List;

/** The approver's lists of leave applications: rows as LeaveAdapter shows them. */
public class LeaveCheckAdapter extends LeaveAdapter {
	public LeaveCheckAdapter(Context context, List<LeaveCheckDao> list) {
		super(context, list);
	}
}
