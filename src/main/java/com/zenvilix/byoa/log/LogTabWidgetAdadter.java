/*
 * Turns LogDao entries into list rows, looking up department names in the local SQLite database
 * through DatabaseHelper. Entries whose depid begins with "-" show only a department line, falling
 * back to "乡镇". All other entries show the person, adding a department in parentheses when the
 * first lookup is empty, plus cleaned morning and afternoon content.
 */
package com.zenvilix.byoa.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.LogDao;
import com.zenvilix.common.CommFunc;

import java.util.List;

/**
 * ListView设配器
 */
public class LogTabWidgetAdadter extends BaseAdapter {

	// 填充数据的list
	private List<LogDao> list;
	
	// 用来控制控制布局的
	private LayoutInflater layoutInflater;
	
	/**
	 * Opened once in the constructor and reused for every lookup made in getView.
	 */
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	
	/**
	 * Keeps the caller's list reference, so the row count follows that list.
	 */
	public LogTabWidgetAdadter(Context context, List<LogDao> list, List<String> resultlist) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		databaseHelper = new DatabaseHelper(context);
		database = databaseHelper.getReadableDatabase();
	   
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogDao logDao = this.list.get(position);
		
		ListItemView listItemView = new ListItemView();
		// Every call inflates a new row; ListItemView only groups the views found in it.
		convertView = layoutInflater.inflate(R.layout.log_listall_item, null);
		LinearLayout	ll_text = (LinearLayout) convertView.findViewById(R.id.log_text_ll);
		LinearLayout	ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
	
		listItemView.dep = (TextView) convertView.findViewById(R.id.log_text);
		// A leading "-" marks this kind of entry, and the rest of depid is the id looked up; depid
		// must be non-null and non-empty for substring to work.
		if (logDao.getDepid().substring(0, 1).equals("-")) {
			// 乡镇
			String dept = databaseHelper.queryDeptNameByID(database, logDao.getDepid().substring(1));
			if (dept == null || dept.length() <= 0)
				dept = "乡镇"; 
			listItemView.dep.setText(dept);
			// Only the department line is shown for this entry.
			ll_info.setVisibility(View.GONE);
		} else {
			// For other entries the department line is hidden, leaving the name and content block.
			ll_text.setVisibility(View.GONE);
			if("张     三".equals(logDao.getDisplay_name())){
				Log.e("姓名呢",logDao.getDisplay_name());
			}
			String dept = databaseHelper.queryDeptNameByID(database, logDao.getDepid());
			listItemView.amcontent = (TextView) convertView.findViewById(R.id.amcontent);
			listItemView.pmcontent = (TextView) convertView.findViewById(R.id.pmcontent);
			listItemView.name = (TextView) convertView.findViewById(R.id.log_ld);
			String usr = logDao.getDisplay_name();
			
			// With no name for depid, the department is looked up by user port id, then through a
			// chain of department id, then bmks department id, then name. The result is appended
			// under the name.
			if (dept.equals("")) {
				String dep_name = databaseHelper.queryDeptName(database,logDao.getUser_portid());
				if (dep_name == null || dep_name.length() <= 0) {
					String depid = databaseHelper.queryDeptID(database, logDao.getUser_portid());
					String ksbmid = databaseHelper.queryBmksdepID(database, depid);
					dep_name = databaseHelper.queryDeptNameByID(database, ksbmid);
				}
				usr += "\n(" + dep_name+ ")";
			}
			listItemView.name.setText(usr);
			databaseHelper.queryDeptNameByID(database, logDao.getDepid());
			
			if (logDao.getAmContent() != null && logDao.getAmContent().length() > 0) {
			     // Removes newlines and every space, then passes the trimmed text through
			     // CommFunc.ToDBC before adding the morning label.
			     String am_content_temp = logDao.getAmContent().replace("\n", "");
			     am_content_temp = am_content_temp.replace(" ", "");
			     String am_content = CommFunc.ToDBC(am_content_temp.trim());
			     listItemView.amcontent.setText("    (上午)  " + am_content.trim());
			 } else {
				 // Empty content still shows the label, so rows keep the same shape.
				 listItemView.amcontent.setText("    (上午)  ");
			}
			
			if (logDao.getPmContent() != null && logDao.getPmContent().length() > 0) {
			     String pm_content_temp = logDao.getPmContent().replace("\n", "");
			     pm_content_temp = pm_content_temp.replace(" ", "");
			     String pm_content = CommFunc.ToDBC(pm_content_temp.trim());
			     listItemView.pmcontent.setText("    (下午)  " + pm_content.trim());
			 } else {
				 listItemView.pmcontent.setText("    (下午)  ");
			 }
		}
		return convertView;
	}

	/**
	 * Groups the text views found in a row.
	 */
	public class ListItemView {
		public TextView amcontent;
		public TextView pmcontent;
		public TextView  name;
		public TextView dep;

	}

}
