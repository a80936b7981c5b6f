package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.ReviewDao;

import java.util.List;

/**
 * The leaders' comments on one half of a daily log: reviewer, time and text per row.
 */
public class LogInfoReviewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<ReviewDao> list;

	public LogInfoReviewAdapter(Context context, List<ReviewDao> list) {
		layoutInflater = LayoutInflater.from(context);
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
			convertView = layoutInflater.inflate(R.layout.item_loginforeview, null);
		}
		ReviewDao review = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(review.getReview_username());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(review.getReview_time());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(review.getReview_content());
		return convertView;
	}
}
