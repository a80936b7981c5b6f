/*
 * Adapter that shows each LogPersonalDao as a row with its morning text, afternoon text and day of
 * month. It reads the caller's list directly, so changes the activity makes to that list show up
 * after notifyDataSetChanged. Row views are recycled, and their text views are cached in a holder
 * stored as the view's tag.
 */
package com.zenvilix.byoa.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.CommFunc;

import java.util.List;

public class LogPersonalListAdapter extends BaseAdapter {
	private static final String TAG = "DocAdapter";
	private List<LogPersonalDao> list;
	private ListView mListView;
	LayoutInflater inflater;
	private String currentTabTag;
	private Context context;

	public LogPersonalListAdapter(Context context, List<LogPersonalDao> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list reference; getCount and getView read it on each call.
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
		// The row id is just the position.
		return position;
	}

	public final class ListItemView { // 自定义控件集合
		public TextView ac;
		public TextView pc;
		public TextView time;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		// Inflates and looks up the text views only for a new row; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = inflater.inflate(R.layout.log_plist_item, null);
			// 获取控件对象
			listItemView.ac = (TextView) convertView.findViewById(R.id.amcontent);
			listItemView.pc = (TextView) convertView.findViewById(R.id.pmcontent);
			listItemView.time = (TextView) convertView.findViewById(R.id.log_time);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		String ac = list.get(position).getAm_content();
		String pc = list.get(position).getPm_content();
		// Empty content shows the morning label alone.
		if (ac== null || ac.length() ==0) {
			listItemView.ac.setText("    (上午)  ");
		} else {
			// Removes newlines and every space, then runs CommFunc.ToDBC before adding the label,
			// e.g. "a b\nc" is shown as the label followed by "abc".
			String am_content_temp = list.get(position).getAm_content()
					.replace("\n", "");
			am_content_temp = am_content_temp.replace(" ", "");
			String am_content = CommFunc.ToDBC(am_content_temp.trim());
			listItemView.ac.setText("    (上午)  "+ am_content.trim());
		}
		// The afternoon text gets the same empty check and cleanup as the morning text.
		if (pc == null || pc.length()== 0) {
			listItemView.pc.setText("    (下午)  ");
		} else {
					String pm_content_temp = list.get(position).getPm_content()
							.replace("\n", "");
					pm_content_temp = pm_content_temp.replace(" ", "");
					String pm_content = CommFunc.ToDBC(pm_content_temp.trim());
					listItemView.pc.setText("    (下午)  "+ pm_content.trim());
				
		} 
		
		// add_time must have at least three dash-separated parts, such as "2024-03-05", which is
		// shown as "03月05日"; fewer parts throw ArrayIndexOutOfBoundsException.
		String temp_time[] = list.get(position).getAdd_time().split("-");
		listItemView.time.setText(new StringBuilder().append(temp_time[1]).append("月").append(temp_time[2]).append("日").toString());
		return convertView;
	}
}
