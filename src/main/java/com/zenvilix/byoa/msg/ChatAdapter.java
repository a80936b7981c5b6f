/*
 * Renders the chat list, showing each ChatEntity with the left or right bubble layout chosen by
 * isLeft() and filling its content and time text. It holds the caller's list by reference, so
 * ChatActivity edits that list in place and then calls notifyDataSetChanged.
 */
package com.zenvilix.byoa.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

/**
 * 适配器
 */
public class ChatAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The same list object ChatActivity fills; the constructor stores the reference, not a copy.
	 */
	private List<ChatEntity> list;
	LayoutInflater inflater;

	public ChatAdapter(Context context, List<ChatEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatEntity entity = list.get(position);

		// A new view is inflated on every call instead of reusing convertView, so a row never
		// receives a recycled view of the other side.
		if (entity.isLeft()) {// 左侧文本
			convertView = inflater.inflate(R.layout.msg_chat_item_left, null);
			TextView content_tv = (TextView) convertView
					.findViewById(R.id.message_chat_left);
			TextView sendtime_tv = (TextView) convertView
					.findViewById(R.id.sendtime_chat_left);

			content_tv.setText(entity.getContent());
			sendtime_tv.setText(entity.getTime());

		} else {
			convertView = inflater.inflate(R.layout.msg_chat_item_right, null);
			TextView content_tv = (TextView) convertView
					.findViewById(R.id.message_chat_right);
			TextView sendtime_tv = (TextView) convertView
					.findViewById(R.id.sendtime_chat_right);

			content_tv.setText(entity.getContent());
			sendtime_tv.setText(entity.getTime());
		}
		return convertView;
	}
    
	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}
}
