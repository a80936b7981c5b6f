/*
 * Renders a department work-log list in which each LogDao is either a department header row or a
 * person's entry. A depid starting with "-" marks a header: the rest of the id is looked up with
 * DatabaseHelper.queryKsnameByID on the database opened in the constructor, and the person section
 * is hidden. Other rows hide the header section and show the display name plus the cleaned morning
 * content. Every call inflates a fresh row, so each row starts from the layout's default
 * visibility.
 */
package com.zenvilix.byoa.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
 * 
 * @ClassName: LogKsAdapter
 * @Description: 科室工作日志ListView适配器
 */
public class LogKsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<LogDao> list;
	/**
	 * Opened once in the constructor and kept for the adapter's lifetime, so that every header row
	 * in getView can query names synchronously.
	 */
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;

	public LogKsAdapter(Context paramContext, List<LogDao> paramList,
			List<String> paramList2) {

		layoutInflater = LayoutInflater.from(paramContext);
		list = paramList;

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
	 * The recycled view argument is ignored; a new log_listall_item is inflated each time and
	 * exactly one of its two sections is hidden.
	 */
	public View getView(int position, View view, ViewGroup viewgroup) {
		LogDao _ld = list.get(position);
		ListItemView listItemView = new ListItemView();

		View itemView = layoutInflater.inflate(R.layout.log_listall_item, null);

		LinearLayout _ll = (LinearLayout) itemView
				.findViewById(R.id.log_text_ll);
		LinearLayout _rl = (LinearLayout) itemView.findViewById(R.id.ll_info);

		listItemView.dep = (TextView) itemView.findViewById(R.id.log_text);
		// depid must be non-null and non-empty, because substring(0, 1) throws on an empty string;
		// e.g. "-12" is a header row that is looked up as "12".
		if (_ld.getDepid().substring(0, 1).equals("-")) {

			// 直属员工部门名称处理
			String ksbm = _ld.getDepid().substring(1);
			String depName = localDatabaseHelper.queryKsnameByID(
					localSQLiteDatabase, ksbm);
			// A missing department name leaves the header blank instead of showing "null".
			if (depName == null || depName.length() <= 0) {
				depName = "";
			}

			listItemView.dep.setText(depName);

			_rl.setVisibility(View.GONE);

		} else {

			_ll.setVisibility(View.GONE);

			listItemView.amcontent = (TextView) itemView
					.findViewById(R.id.amcontent);
			listItemView.name = (TextView) itemView.findViewById(R.id.log_ld);

			String name = _ld.getDisplay_name();
			listItemView.name.setText(name);

			// Null or empty morning content shows only spaces.
			String ac = list.get(position).getAmContent();
			if (ac == null || ac.length() == 0) {
				listItemView.amcontent.setText("     ");
			} else {
				// Newlines, spaces and the literal text "null" are removed before the text is
				// passed through CommFunc.ToDBC and indented with six spaces; e.g. "Met
				// team\nnull" becomes "Metteam".
				String am_content_temp = list.get(position).getAmContent()
						.replace("\n", "").replace(" ", "").replace("null", "");
				String am_content = CommFunc.ToDBC(am_content_temp.trim());

				listItemView.amcontent.setText("      " + am_content.trim());
			}
		}

		return itemView;
	}

	/**
	 * Holder created per getView call and used only within that call.
	 */
	public class ListItemView {
		public TextView amcontent;
		public TextView pmcontent;
		public TextView name;
		public TextView dep;
	}
}
