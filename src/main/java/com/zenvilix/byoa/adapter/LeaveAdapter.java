/*
 * Backs a list view of leave requests held in a caller-supplied list of LeaveCheckDao, showing
 * each entry's reason as the title and its cleaned approval text as the detail. The list is kept
 * by reference. setList swaps it and redraws. addList, clearList and removeItem change the same
 * list in place without any change notification, so callers must call notifyDataSetChanged
 * themselves afterwards. getView reuses a recycled row when one is passed in and only inflates
 * when none is given.
 */
package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LeaveCheckDao;

import java.util.List;

public class LeaveAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<LeaveCheckDao> list;

    public LeaveAdapter(Context context, List<LeaveCheckDao> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the backing list outright and redraws through notifyDataSetChanged, unlike the
     * mutators below.
     */
    public void setList(List<LeaveCheckDao> list){
        this.list=list;
        notifyDataSetChanged();
    }
    /**
     * Appends into the current list in place; the view is not refreshed until the caller calls
     * notifyDataSetChanged.
     */
    public void addList(List<LeaveCheckDao> list){
        this.list.addAll(list);
    }
    public void clearList(){
        this.list.clear();
    }
    public List<LeaveCheckDao> getList(){
        return this.list;
    }
    /**
     * The size check only skips an empty list; position must still be below getCount(), or
     * List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position){
        if (list.size()>0){
            this.list.remove(position);
        }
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
        // The id is just the position, so it shifts when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already holds the inflated layout, so only the first rows pay for
        // inflation; the text views are still looked up on every call.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.leave_list_item, null);
        }
        TextView tv_name=(TextView)convertView.findViewById(R.id.tv_title);
        TextView tv_con=(TextView)convertView.findViewById(R.id.tv_info);
        // Doubled full-width colons are dropped, the version followed by a newline first so that
        // the newline goes too; e.g. "A：：\nB" becomes "AB". A null approval string throws here.
        String str2 = list.get(position).getApproveStrMulti();
        str2=str2.replace("：：\n","").replace("：：","");
        tv_name.setText(list.get(position).getReason());
        tv_con.setText(str2);
        return convertView;
    }

    /**
     * View holder for two text views; getView above does not use it.
     */
    public final class ListItemView { //自定义控件集合
        public TextView aName;
        public TextView aAddress;

        public TextView getaAddress() {
            return aAddress;
        }

        public void setaAddress(TextView aAddress) {
            this.aAddress = aAddress;
        }

        public void setaName(TextView aName) {
            this.aName = aName;
        }

        public TextView getaName() {

            return aName;
        }

        public void setcName(TextView cName) {
            this.aName = cName;
        }
    }
}
