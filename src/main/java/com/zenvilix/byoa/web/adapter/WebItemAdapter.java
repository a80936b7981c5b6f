/*
 * Adapts a list of strings to a list view and sorts positions into three view types that repeat in
 * blocks of six.
 */
package com.zenvilix.byoa.web.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WebItemAdapter extends BaseAdapter {

	LinearLayout linearLayout = null;// 用于绑定单行
	
	Context mContext;
	ArrayList<String> mListString;
	TextView tex;
	
	LayoutInflater inflater;
	/**  view类型的总数目 **/
	final int VIEW_TYPE = 3;

	/**  第一个类型 **/
	final int TYPE_1 = 0;

	/**  第二个类型 **/
	final int TYPE_2 = 1;

	/**  第三个类型 **/
	final int TYPE_3 = 2;
	public WebItemAdapter() { 
	}
	
	/**
	 * getCount and getItem read mListString, which only this constructor sets.
	 */
	public WebItemAdapter(Context context, ArrayList<String> listString) {
		mContext = context;
		mListString = listString;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListString.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Remainder 0 gives TYPE_1, 1 or 2 gives TYPE_2, and 3 to 5 gives TYPE_3; e.g. position 8
		// leaves 2, so TYPE_2. For non-negative positions the result stays below VIEW_TYPE, as
		// getViewTypeCount requires.
		int p = position % 6;

		return (p == 0) ? TYPE_1: ((p < 3) ? TYPE_2 : ((p < 6) ? TYPE_3: VIEW_TYPE));
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		return mListString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 每个convert view都会调用此方法，获得当前所需要的view样式 **/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);

		return convertView;
	}
}
