/*
 * Lets the user pick people from one department and returns the choice to the calling activity.
 * onCreate reads the deptID extra, loads that department's people from the local SQLite database
 * and shows them through DemoAdapter. The select-all and clear buttons reset the adapter's check
 * map, and tapping a row toggles its checkbox. Submit joins the checked names and IDs into
 * comma-separated strings and returns them as the NAMES and UIDS result extras. initView must run
 * before initData, because initData sets the adapter on the list view that initView looks up.
 */
package com.zenvilix.byoa.document;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.PersonDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 文件名:PersonListAct.java
 * <p>
 * 包名:com.zenvilix.byoa.document
 * <p>
 * 描述: 人员选择组件
 * <p>
 */

public class PersonListAct extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ViewGroup btnCancle = null;
	private ViewGroup btnAdd = null;
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ListView lvListView = null;
	private DemoAdapter adpAdapter = null;

	/**
	 * Replaced by the adapter's own map when submit is pressed, so the empty map created here is
	 * never read.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>(); // 保存ListView的Item选中状态
	private String deptID; // 部门ID
	private List<PersonDao> personList; // 人员名单

	private List<DemoBean> demoDatas;
	private List<String> UID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personlist_normal);
		// The caller must start this activity with extras that include deptID; if there are no
		// extras, getExtras() returns null and this line throws.
		deptID = getIntent().getExtras().getString("deptID");
		// 初始化各控件
		initView();
		// 初始化数据
		initData();

		TextView title = (TextView) this.findViewById(R.id.top_title);
		title.setText("选择人员");
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		ImageButton top_nav_ib_refresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		top_nav_ib_refresh.setVisibility(View.GONE);
	}

	// 初始化各控件
	private void initView() {
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(this);

		btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(this);

		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);

		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);

	}

	// 初始化数据
	private void initData() {
		DatabaseHelper databaseHelper = new DatabaseHelper(
				getApplicationContext());
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		// 查询人员名单（所属部门）
		personList = databaseHelper.queryPersonName(database, deptID);
		database.close();
		demoDatas = new ArrayList<DemoBean>();
		// UID is filled in the same loop as demoDatas, so index i in either list refers to the
		// same person; the submit loop depends on this.
		UID = new ArrayList<String>();
		for (int i = 0; i < personList.size(); i++) {
			Map<String, Integer> item = new HashMap<String, Integer>();
			demoDatas.add(new DemoBean(personList.get(i).getUserName(),
					personList.get(i).getpID(), true));
			UID.add(personList.get(i).getpID());
		}
		adpAdapter = new DemoAdapter(PersonListAct.this, demoDatas);
		lvListView.setAdapter(adpAdapter);

	}

	@Override
	public void onClick(View v) {
		if (v == btnSelectAll) {
			adpAdapter.configCheckMap(true);
			// Refreshing redraws the rows so the checkboxes show the new state.
			adpAdapter.notifyDataSetChanged();
		}

		if (v == btnCancleAll) {
			adpAdapter.configCheckMap(false);
			adpAdapter.notifyDataSetChanged();
		}

		if (v == btnsubmit) {
			String strNames = null;
			String UIDS = null;
			// 拼接选中人员的姓名和ID，以逗号分隔
			for (int i = 0; i < adpAdapter.getCount(); i++) {
				isCheckMap = adpAdapter.getCheckMap();
				if (isCheckMap.get(i)) {
					if(strNames != null)
					{
						strNames += "," + demoDatas.get(i).getTitle();
						UIDS += "," + UID.get(i);
					}else{
						strNames = demoDatas.get(i).getTitle();
						UIDS = UID.get(i);
					}
				}

			}
			
			Intent in = new Intent();
			// If no row is checked, both extras are still put but hold null strings.
			in.putExtra("UIDS", UIDS);
			in.putExtra("NAMES", strNames);
			setResult(Activity.RESULT_OK, in);		
			
			
			
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose tag is the adapter's ViewHolder are toggled; taps on any other row do
		// nothing.
		if (view.getTag() instanceof DemoAdapter.ViewHolder) {
			DemoAdapter.ViewHolder holder = (DemoAdapter.ViewHolder) view.getTag();
			holder.cbCheck.toggle();
		}

	}

}
