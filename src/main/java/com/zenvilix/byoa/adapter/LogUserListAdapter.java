/*
 * Shows a user's daily logs with morning and afternoon content, a month-day label and optional
 * reviewer lines, as LogPersonalListAdapter does. In addition, the date label is marked with a
 * colored holiday or leave suffix, taken from the entry's is_outside and is_holiday flags. The log
 * list and both review lists are held by reference, and reviews are matched to entries by index.
 * Rows are recycled through a ListItemView holder in the view tag, so every field and visibility
 * is reset on each call.
 */
package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogPersonalDao;
import com.zenvilix.byoa.entity.ReviewDao;
import com.zenvilix.common.CommFunc;

import java.util.List;

public class LogUserListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<LogPersonalDao> list;
    private List<ReviewDao> amList;
    private List<ReviewDao> pmList;
    private static final String TAG = "DocAdapter";
    private ListView mListView;
    private String currentTabTag;

    public LogUserListAdapter(Context context,
                                List<LogPersonalDao> mySave_log_info, List<ReviewDao> amList,
                                List<ReviewDao> pmList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Kept by reference; changes the caller makes show up once the adapter is notified.
        this.list = mySave_log_info;
        this.amList = amList;
        this.pmList = pmList;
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
        ListItemView listItemView = null;
        // A new row inflates and caches its child views in the tag; a recycled row reads them back
        // instead of searching again.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = inflater
                    .inflate(R.layout.log_plist_item, null);
            listItemView.ac = (TextView) convertView
                    .findViewById(R.id.amcontent);
            listItemView.pc = (TextView) convertView
                    .findViewById(R.id.pmcontent);
            listItemView.time = (TextView) convertView
                    .findViewById(R.id.log_time);
            listItemView.ll_bg = (LinearLayout) convertView
                    .findViewById(R.id.ll_bg);
            listItemView.rl_am = (RelativeLayout) convertView
                    .findViewById(R.id.rl_am);
            listItemView.rl_pm = (RelativeLayout) convertView
                    .findViewById(R.id.rl_pm);
            listItemView.tv_am = (TextView) convertView.findViewById(R.id.tv_am);
            listItemView.tv_pm = (TextView) convertView.findViewById(R.id.tv_pm);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Null or empty content shows five spaces. Otherwise newlines and spaces are stripped, and
        // the text goes through CommFunc.ToDBC and gets a six-space indent; the literal "null" is
        // kept.
        String ac = list.get(position).getContent();
        String pc = list.get(position).getPm_content();
        if (ac == null || ac.length() == 0) {
            listItemView.ac.setText("     ");
        } else {
            String am_content_temp = list.get(position).getContent()
                    .replace("\n", "").replace(" ", "");
            String am_content = CommFunc.ToDBC(am_content_temp.trim());
            listItemView.ac.setText("      " + am_content.trim());
        }

        // The afternoon content is cleaned the same way as the morning content.
        if (pc == null || pc.length() == 0) {
            listItemView.pc.setText("     ");
        } else {
            String pm_content_temp = list.get(position).getPm_content()
                    .replace("\n", "").replace(" ", "");
            String pm_content = CommFunc.ToDBC(pm_content_temp.trim());
            listItemView.pc.setText("      " + pm_content.trim());
        }

        // add_time must contain at least two hyphens, because fields 1 and 2 are read as month and
        // day below.
        String[] temp_time = list.get(position).getAdd_time().split("-");
        // A suffix is added when either flag is "1". Holiday set, alone or together with outside,
        // gives the holiday label; outside alone gives the leave label. E.g. is_outside "1" with
        // is_holiday "0" gets the leave suffix. Neither getter may return null.
        if(list.get(position).getIs_outside().equals("1")||list.get(position).getIs_holiday().equals("1")){
            if(list.get(position).getIs_outside().equals("1")&&list.get(position).getIs_holiday().equals("1")){//外出且是节假日
                // Html.fromHtml renders the font tag, so only the bracketed label is colored.
                listItemView.time.setText(Html.fromHtml(temp_time[1] + "月" + temp_time[2] + "日" + "\n" + "<font color=\"#FE6026\">(节假日)</font>" ));
            }else if(list.get(position).getIs_holiday().equals("1")){//非外出是节假日
                listItemView.time.setText(Html.fromHtml(temp_time[1] + "月" + temp_time[2] + "日" + "\n" + "<font color=\"#FE6026\">(节假日)</font>"));
            }else{//请假
                listItemView.time.setText(Html.fromHtml(temp_time[1] + "月" + temp_time[2] + "日" + "\n" + "<font color=\"#FE6026\">(请假)</font>"));
            }
		}else{
            // With neither flag set, the label is set as plain text without HTML.
            listItemView.time.setText(temp_time[1] + "月" + temp_time[2] + "日");

        }

        // Review lists are matched by position; a row past a list's end hides that review.
        if(amList.size()>=position+1){
            // A review line is shown only when a reviewer name exists, as the name, two spaces,
            // then the review time.
            ReviewDao amDao=amList.get(position);
            if(amDao.getReview_username()!=null){
                listItemView.rl_am.setVisibility(View.VISIBLE);
                listItemView.tv_am.setText(amDao.getReview_username()+"  "+amDao.getReview_time());
            }else{
                listItemView.rl_am.setVisibility(View.GONE);
            }
        }else{
            // Hidden explicitly because a recycled row may still show a review from its earlier
            // position.
            listItemView.rl_am.setVisibility(View.GONE);
        }

        // The afternoon review uses the same index match and the same null-name rule, with rl_pm.
        if(pmList.size()>=position+1){
            ReviewDao pmDao=pmList.get(position);
            if(pmDao.getReview_username()!=null){
                listItemView.rl_pm.setVisibility(View.VISIBLE);
                listItemView.tv_pm.setText(pmDao.getReview_username()+"  "+pmDao.getReview_time());
            }else{
                listItemView.rl_pm.setVisibility(View.GONE);
            }
        }else{
            listItemView.rl_pm.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holder kept in the row's tag so that recycled rows skip the view lookups.
     */
    public final class ListItemView {
        public TextView ac;
        public TextView pc;
        public TextView time;
        public LinearLayout ll_bg;
        public RelativeLayout rl_am;
        public RelativeLayout rl_pm;
        public TextView tv_am;
        public TextView tv_pm;
    }
}
