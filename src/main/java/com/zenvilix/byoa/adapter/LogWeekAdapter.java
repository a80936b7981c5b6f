/*
 * Lists week log entries, one row per LogDao, showing the add time with the weekday in parentheses
 * on the next line and the morning content beside it. getView inflates a fresh log_week_item on
 * every call and looks up its two text views directly.
 */
package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;

import java.util.List;

public class LogWeekAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<LogDao> list;
    public LogWeekAdapter(Context paramContext, List<LogDao> li) {
        layoutInflater = LayoutInflater.from(paramContext);
        list = li;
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
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled convertView is overwritten by a new inflation, so the holder created here
        // is not used.
        ListItemView listItemView = new ListItemView();
        convertView = layoutInflater.inflate(R.layout.log_week_item, null);
        TextView tv_time=(TextView) convertView.findViewById(R.id.time);
        TextView tv_content=(TextView) convertView.findViewById(R.id.content);
        // E.g. add time T and weekday W give the label "T\n(W)".
        tv_time.setText(list.get(position).getAdd_time()+"\n"+"("+list.get(position).getWeek_day()+")");
        // The morning content is shown as stored, without the cleanup that the other log adapters
        // apply.
        tv_content.setText(list.get(position).getAmContent());
        return convertView;
    }
    public class ListItemView { //自定义控件集合
        public TextView time;
        public TextView content;
    }

}
