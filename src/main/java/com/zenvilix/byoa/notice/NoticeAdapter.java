/*
 * Turns each NoticeEntity of the given list into a newly inflated notice_item row. Each row shows
 * the title, the date part of the time, a label for the type and a read mark. The adapter keeps
 * the list it is passed, so changes to that list show once the adapter is notified.
 */
package com.zenvilix.byoa.notice;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.List;

/**
 * Notice rows (notice_item): title, date, type and the 未读/已读 mark, unread rows in bold.
 */
public class NoticeAdapter extends BaseAdapter {
	private Context context;

	private List<NoticeEntity> _neDaoList;

	public NoticeAdapter(Context context, List<NoticeEntity> list) {
		this.context = context;
		this._neDaoList = list;
	}

	@Override
	public int getCount() {
		return _neDaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return _neDaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so the bold text
		// set for an unread notice cannot carry over to a read one.
		View view = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
		NoticeEntity ne = (NoticeEntity) getItem(position);
		if (ne == null) {
			view = null;
		} else {
			TextView nTitle = (TextView) view.findViewById(R.id.n_title);
			TextView nTime = (TextView) view.findViewById(R.id.n_time);
			TextView nType = (TextView) view.findViewById(R.id.n_type);
			TextView nFlag = (TextView) view.findViewById(R.id.n_flag);
			
			nTitle.setText(ne.getTitle());
			// Keeps the first ten characters, the date of a yyyy-MM-dd time; a shorter time throws
			// StringIndexOutOfBoundsException.
			String time = ne.getTime().substring(0,10);
			nTime.setText(time);
			
			if(ne.getType().equals("1")){
				nType.setText("系统公告");
			} else if(ne.getType().equals("2")){
				nType.setText("部门公告");
			} else{
				nType.setText("未知");
			}
			// Only flag "0" makes the row bold, on all four texts.
			if(ne.getFlag().equals("0")){
				nFlag.setText("未读");
				
				TextPaint tp;
				tp = nTitle.getPaint(); 
				tp.setFakeBoldText(true);
				tp = nTime.getPaint(); 
				tp.setFakeBoldText(true);
				tp = nType.getPaint(); 
				tp.setFakeBoldText(true);
				tp = nFlag.getPaint(); 
				tp.setFakeBoldText(true);
			} else if(ne.getFlag().equals("1")){
				nFlag.setText("已读");
			} else{
				nFlag.setText("未知");
			}			
			
		}

		return view;
	}
}
