package com.zenvilix.byoa.adapter;

import android.content.Context;

import com.zenvilix.byoa.entity.ReviewDao;

import java.util.List;

/**
 * The comment list of ReviewActivity; its rows are those of the log detail's comment lists.
 */
public class ReviewAdapter extends LogInfoReviewAdapter {
	public ReviewAdapter(Context context, List<ReviewDao> list) {
		super(context, list);
	}
}
