/*
 * Renders the tabbed work-log list that mixes department header rows with personal log rows,
 * adding afternoon content, a background that depends on the outside flag, and reviewer lines.
 * Header rows, whose depid begins with "-", look up a department name with queryDeptNameByID and
 * fall back to a fixed label. For personal rows whose own depid gives no department name, a
 * fallback chain starting from the user's port id resolves one and appends it under the display
 * name. Reviews come from amList and pmList, matched by row index. Each call inflates a new row.
 */
package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;
import com.zenvilix.byoa.entity.ReviewDao;
import com.zenvilix.common.CommFunc;

import java.util.List;

public class LogTabWidgetAdadter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<LogDao> list;
	private List<ReviewDao> amList;
	private List<ReviewDao> pmList;
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;

	public LogTabWidgetAdadter(Context paramContext, List<LogDao> paramList,
			List<String> paramList2, List<ReviewDao> amList,
			List<ReviewDao> pmList) {

		layoutInflater = LayoutInflater.from(paramContext);
		list = paramList;
		this.amList = amList;
		this.pmList = pmList;
		// Opened once here and reused for every lookup in getView.
		localDatabaseHelper = new DatabaseHelper(paramContext);
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int paramInt) {
		return list.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	/**
	 * No recycling: a fresh row means rl_am and rl_pm start at their layout visibility. This
	 * matters because the review checks below set visibility only when a list entry exists at this
	 * index.
	 */
	public View getView(int position, View view, ViewGroup viewgroup) {
		LogDao _ld = list.get(position);
		ListItemView listItemView = new ListItemView();

		View itemView = layoutInflater.inflate(R.layout.newlog_listall_item, null);

		LinearLayout _ll = (LinearLayout) itemView
				.findViewById(R.id.log_text_ll);
		LinearLayout _rl = (LinearLayout) itemView.findViewById(R.id.ll_info);
		listItemView.ll_bg = (LinearLayout) itemView
				.findViewById(R.id.ll_bg);
		listItemView.dep = (TextView) itemView.findViewById(R.id.log_text);
		listItemView.rl_am = (RelativeLayout) itemView
				.findViewById(R.id.rl_am);
		listItemView.rl_pm = (RelativeLayout) itemView
				.findViewById(R.id.rl_pm);
		listItemView.tv_am = (TextView) itemView.findViewById(R.id.tv_am);
		listItemView.tv_pm = (TextView) itemView.findViewById(R.id.tv_pm);

		// depid must be non-null and non-empty, because substring(0, 1) throws on an empty string.
		if (_ld.getDepid().substring(0, 1).equals("-")) {

			// 直属员工部门名称处理
			String depName = localDatabaseHelper.queryDeptNameByID(localSQLiteDatabase, _ld.getDepid().substring(1));
			// An empty or missing department name shows the fixed fallback label instead.
			if (depName == null || depName.length() <= 0) {
				depName="乡镇";
			}
			listItemView.dep.setText(depName);
			_rl.setVisibility(View.GONE);

		} else {


			_ll.setVisibility(View.GONE);
			// The equals check below expects this lookup to return a string, which is empty when
			// no department is found.
			String depName = localDatabaseHelper.queryDeptNameByID(localSQLiteDatabase, _ld.getDepid());
			listItemView.amcontent = (TextView) itemView
					.findViewById(R.id.amcontent);
			listItemView.pmcontent = (TextView) itemView
					.findViewById(R.id.pmcontent);
			listItemView.name = (TextView) itemView.findViewById(R.id.log_ld);

			String name = _ld.getDisplay_name();
			// For an empty name, the code first tries queryDeptName by user_portid. If that is
			// still empty, it resolves the user's department id, maps it through queryBmksdepID
			// and looks up that id's name. The result goes on a new line in parentheses; e.g.
			// display name "A" and department "B" give "A\n(B)".
			if(depName.equals("")){
				String from_username=_ld.getUser_portid();
				depName=localDatabaseHelper.queryDeptName(localSQLiteDatabase, from_username);
				if(depName==null||depName.length()<=0){
					String _depid=localDatabaseHelper.queryDeptID(localSQLiteDatabase, from_username);
					String _ks=localDatabaseHelper.queryBmksdepID(localSQLiteDatabase, _depid);
					depName=localDatabaseHelper.queryDeptNameByID(localSQLiteDatabase, _ks);
				}
				name=name+"\n("+depName+")";
			}  
			listItemView.name.setText(name);


			//外出日志背景色修改
			if(_ld.getIs_outside().equals("1")){
				listItemView.ll_bg.setBackgroundColor(Color
						.parseColor("#acd6ff"));
			}else{
				listItemView.ll_bg.setBackgroundColor(Color
						.parseColor("#ffffff"));
			}

			// Null or empty content shows spaces. Otherwise newlines, spaces and the literal
			// "null" are removed, and the text goes through CommFunc.ToDBC and gets a six-space
			// indent.
			String ac = list.get(position).getAmContent();
			if (ac == null || ac.length() == 0) {
				listItemView.amcontent.setText("     ");
			} else {
				String am_content_temp = list.get(position).getAmContent()
						.replace("\n", "").replace(" ", "").replace("null", "");
				String am_content = CommFunc.ToDBC(am_content_temp.trim());
				listItemView.amcontent.setText("      " + am_content.trim());
			}

			// The afternoon content is cleaned exactly like the morning content.
			String pc = list.get(position).getPmContent();
			if (pc == null || pc.length() == 0) {
				listItemView.pmcontent.setText("     ");
			} else {
				String pm_content_temp = list.get(position).getPmContent()
						.replace("\n", "").replace(" ", "").replace("null", "");
				String pm_content = CommFunc.ToDBC(pm_content_temp.trim());
				listItemView.pmcontent.setText("      " + pm_content.trim());
			}

		}

		//是否显示上下午评论
		if(amList.size()>=position+1){
			// Reached only when amList has an entry at this index; if there is none, rl_am keeps
			// its visibility from the freshly inflated layout.
			ReviewDao amDao=amList.get(position);
			if(amDao.getReview_username()!=null){
				listItemView.rl_am.setVisibility(View.VISIBLE);
				listItemView.tv_am.setText(amDao.getReview_username()+"  "+amDao.getReview_time());
			}else{
				listItemView.rl_am.setVisibility(View.GONE);
			}
		}
		// The afternoon review follows the same rules, with pmList and rl_pm.
		if(pmList.size()>=position+1){
			ReviewDao pmDao=pmList.get(position);
			if(pmDao.getReview_username()!=null){
				listItemView.rl_pm.setVisibility(View.VISIBLE);
				listItemView.tv_pm.setText(pmDao.getReview_username()+"  "+pmDao.getReview_time());
			}else{
				listItemView.rl_pm.setVisibility(View.GONE);
			}
		}

		return itemView;
	}

	/**
	 * Holder created per call, grouping the row's views for the code above.
	 */
	public class ListItemView {
		public TextView amcontent;
		public TextView pmcontent;
		public TextView name;
		public TextView dep;
		public TextView tv_am;
		public TextView tv_pm;
		public RelativeLayout rl_am;
		public RelativeLayout rl_pm;
		public LinearLayout ll_bg;
	}

	
}
