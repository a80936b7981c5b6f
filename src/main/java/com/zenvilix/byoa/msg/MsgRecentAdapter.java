/*
 * Turns a list of MsgRecentEntity into rows of the recent-messages screen. The adapter holds the
 * caller's list rather than a copy, so the caller edits that list and then calls
 * notifyDataSetChanged.
 */
package com.zenvilix.byoa.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

/**
 * 最近已联系短信的适配器类
 * 
 */

public class MsgRecentAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private Context context;
	/**
	 * Shared with the owning activity, which clears and refills it.
	 */
	private List<MsgRecentEntity> list;

	public MsgRecentAdapter(Context context, List<MsgRecentEntity> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row IDs are just positions and change whenever the list is refilled.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row starts from
		// the layout defaults.
		View v = inflater.inflate(R.layout.msg_recent_item, null);
		MsgRecentEntity mse = (MsgRecentEntity) list.get(position);

		TextView tv = (TextView) v.findViewById(R.id.tv_nick_r);
		// Received entries show the name; other entries show the recipient name.
		if (mse.isRec()) {
			tv.setText(mse.getName());
		} else {
			tv.setText(mse.getRecName());
		}

		tv = (TextView) v.findViewById(R.id.tv_chat_content_r);
		tv.setText(mse.getContent());

		// 收到的未读短信显示提示图标
		if (mse.isRec() && !mse.isRead()) {
			ImageView iv = (ImageView) v.findViewById(R.id.iv_tip_mes_r);
			iv.setImageResource(R.drawable.tips_message);
		}
		
		tv = (TextView) v.findViewById(R.id.tv_time_r);
		tv.setText(mse.getTime());
		
		return v;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
