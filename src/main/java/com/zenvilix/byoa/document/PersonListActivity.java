/*
 * Lets the user pick people from a department hierarchy and hands the picked IDs and names back to
 * the calling activity as a result. An ExpandableListView shows departments under the starting
 * department code. A ListView backed by DemoAdapter shows checkbox rows for the people of the last
 * clicked department. The check map is keyed by row position and is cleared on every department
 * switch, so each switch first folds the current check state into the record list of person IDs,
 * then rebuilds demoDatas and re-checks rows whose ID is in record. The submit button removes
 * duplicates from record, looks up each person's name and finishes with RESULT_OK.
 */
package com.zenvilix.byoa.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.BmksDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonListActivity extends Activity implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, OnClickListener,
		OnItemClickListener {
	private List<BmksDao> bmksList;
	private List<PersonDao> personList;
	private List<PersonDao> pIDList;
	/**
	 * Display names of the top-level departments, index-aligned with nameList, which holds the
	 * matching department codes; InitData fills both in the same loop.
	 */
	private ArrayList<String> groupList;
	private ArrayList<String> nameList;
	private ArrayList<String> deptList;
	private List<BmksDao> bmksdepList;
	/**
	 * One list of child department names per group; depIDList holds the codes at the same group
	 * and child positions, so a child click can turn its position into a code.
	 */
	private ArrayList<List<String>> childList;
	private ArrayList<List<String>> depIDList;
	private ExpandableListView expandableListView;
	private TextView textview;
	private ListView mListView = null;
	// 单位编码
	private String deptID = "";
	private String name = "";
	/**
	 * Read from the same extra as deptID but never reassigned, so getList and the title click
	 * always go back to the starting department.
	 */
	private String firstinfo = "";
	private List<String> UID;
	// 全选按钮
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private MyexpandableListAdapter adapter;
	private DemoAdapter adpAdapter = null;
	/**
	 * Names and IDs of the listed people, kept in step with demoDatas: every handler clears all
	 * three together and refills them from the same personList loop.
	 */
	List<String> infolist = new ArrayList<String>();
	List<String> pIDlist = new ArrayList<String>();
	/**
	 * Row data for the people list; it is given to DemoAdapter at construction, and handlers
	 * change it in place and then call notifyDataSetChanged.
	 */
	List<DemoBean> demoDatas = new ArrayList<DemoBean>();
	/**
	 * Person IDs chosen so far across every department viewed; it outlives the per-list check map
	 * and can gather duplicates until one of the duplicate-removal loops runs.
	 */
	List<String> record = new ArrayList<String>();
	List<String> choseId = new ArrayList<String>();
	List<String> pID = new ArrayList<String>();
	/**
	 * Refers to the adapter's check map once a handler reads it; keys are row positions in
	 * demoDatas, not person IDs.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private List<String> test = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(PersonListActivity.this);
		setContentView(R.layout.personlist);

		record = new ArrayList<String>();
		pID = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.lvListView1);
		mListView.setOnItemClickListener(this);
		// deptID and firstinfo come from the same extra; deptID moves as the user navigates while
		// firstinfo stays at the starting code.
		deptID = this.getIntent().getStringExtra("deptID");
		firstinfo = this.getIntent().getStringExtra("deptID");
		name = this.getIntent().getStringExtra("name");
		StaticParam.uid = name;
		// Runs before adpAdapter is assigned below, but record was just replaced by an empty list,
		// so the branch that calls adpAdapter.getCheckMap() is not reached on this first call.
		getList();
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every row and redraws, then appends each row's ID to record by the same
				// position keys; IDs already in record get added again, and submit removes those
				// duplicates later.
				adpAdapter.configCheckMap(true);
				adpAdapter.notifyDataSetChanged();
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					adpAdapter.getCheckMap().put(i, true);
					record.add(demoDatas.get(i).getId());
				}
			}
		});

		btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every row and strips all copies of each listed ID from record, using
				// removeAll with a one-element list, so IDs picked earlier in other departments
				// are kept.
				adpAdapter.configCheckMap(false);
				adpAdapter.notifyDataSetChanged();
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					adpAdapter.getCheckMap().put(i, false);
					record.removeAll(Collections.singletonList(demoDatas.get(i).getId()));
				}
			}
		});

		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userIds = null;
				String userNames = null;
				choseId.clear();
				// Adds the IDs of rows checked in the current list to record, so the current
				// department's picks count even if the user never switched away from it.
				isCheckMap = adpAdapter.getCheckMap();
				for (int i = 0; i < isCheckMap.size(); i++) {
					if (isCheckMap.get(i)) {
						record.add(demoDatas.get(i).getId());
					}
				}
				// Keeps the first copy of each ID and removes later ones; j runs downward so
				// removing index j never shifts an index still to be compared. Example:
				// [a,b,a,c,b] becomes [a,b,c,b] when i is 0, then [a,b,c] when i is 1. Here
				// remove(j) is the int index overload.
				for (int i = 0; i < record.size() - 1; i++)
					for (int j = record.size() - 1; j > i; j--) {
						if (record.get(j).equals(record.get(i)))
							record.remove(j);
					}

				// Joins IDs with commas and no trailing separator; with nothing picked, userIds
				// stays null and null goes into the result.
				for (int i = 0; i < record.size(); i++) {
					if (userIds != null) {
						userIds = userIds + "," + record.get(i);
					} else {
						userIds = record.get(i);
					}
				}

				DatabaseHelper dbHelper = new DatabaseHelper(
						getApplicationContext());
				// 开启数据库
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				UID = new ArrayList<String>();
				String deptid = dbHelper.queryBmksparentid(db, StaticParam.uid);
				if (deptid == null || deptid.equals("")) {
					deptid = firstinfo;
				}
				List<String> uidList = new ArrayList<String>();
				// Looks up one name per picked ID in record order, so NAMES lines up with UIDS
				// position for position.
				for (int j = 0; j < record.size(); j++) {
					uidList.add(dbHelper.queryPersonNameByPid(db, record.get(j)));
				}
				// Closed only after the last name lookup, since every lookup uses this same db.
				db.close();

				for (int s = 0; s < uidList.size(); s++) {
					UID.add(uidList.get(s));
				}

				for (int i = 0; i < UID.size(); i++) {
					if (userNames != null) {
						userNames = userNames + "," + UID.get(i);
					} else {
						userNames = UID.get(i);
					}
				}
				// The caller reads the "UIDS" and "NAMES" extras, both comma-separated and in the
				// same order.
				Intent intent = new Intent();
				intent.putExtra("UIDS", userIds);
				intent.putExtra("NAMES", userNames);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		textview = (TextView) findViewById(R.id.depname);
		textview.setText(name);
		textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the department title returns to the starting department: the current
				// check state is folded into record first, then the lists are cleared and getList
				// reloads the people for firstinfo.
				StaticParam.uid = name;
				for (int i = 0; i < record.size() - 1; i++)
					for (int j = record.size() - 1; j > i; j--) {
						if (record.get(j).equals(record.get(i)))
							record.remove(j);
					}
				if (adpAdapter.getCount() > 0) {
					for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(i)) {
								record.add(demoDatas.get(i).getId());
							} else {
								// Passing a String picks the Object overload of remove, which
								// drops only the first matching ID; after the duplicate removal
								// above, at most one copy was present before this loop.
								record.remove(demoDatas.get(i).getId());
							}
						}
					}
				}
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				// The check map must be emptied before getList, because getList marks rows again
				// by position starting from 0.
				adpAdapter.getCheckMap().clear();
				getList();
				adpAdapter.notifyDataSetChanged();
			}
		});

		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		// 开启数据库
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		personList = dbHelper.queryPerson(db, deptID);
		db.close();
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		// InitData must fill groupList and childList before the tree adapter is set, because the
		// adapter reads those lists directly for counts and labels.
		InitData();
		adapter = new MyexpandableListAdapter(this);
		expandableListView.setAdapter(adapter);

		expandableListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// StaticParam.uid takes the clicked child's display name, just as the
						// title and group handlers store names in it.
						StaticParam.uid = adapter.getChild(groupPosition,
								childPosition).toString();
						for (int i = 0; i < record.size() - 1; i++)
							for (int j = record.size() - 1; j > i; j--) {
								if (record.get(j).equals(record.get(i)))
									record.remove(j);
							}
						// Same fold-in as the title click: add the IDs of checked rows and drop
						// the IDs of unchecked ones, before positions lose meaning when the lists
						// are cleared.
						if (adpAdapter.getCount() > 0) {
							for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
								isCheckMap = adpAdapter.getCheckMap();
								if (isCheckMap.size() > 0) {
									if (isCheckMap.get(i)) {
										record.add(demoDatas.get(i).getId());
									} else {
										record.remove(demoDatas.get(i).getId());
									}
								}
							}
						}
						demoDatas.clear();
						infolist.clear();
						pIDlist.clear();
						adpAdapter.getCheckMap().clear();
						// The clicked position becomes a department code through depIDList, which
						// InitData filled in step with childList.
						deptID = depIDList.get(groupPosition).get(childPosition);
						// 创建数据库操作类对象
						DatabaseHelper dbHelper = new DatabaseHelper(
								getApplicationContext());
						// 开启数据库
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						personList = dbHelper.queryPerson(db, deptID);
						db.close();
						// Rebuilds the list for the new department; a person already in record
						// gets their position set true in the fresh check map, so picks survive
						// navigation. Example: if record holds "p7" and "p7" is third in
						// personList, key 2 is set true.
						for (int i = 0; i < personList.size(); i++) {
							if (record.contains(personList.get(i).getpID())) {
								demoDatas.add(new DemoBean(personList.get(i)
										.getUserName(),
										personList.get(i).getpID(), true));
								adpAdapter.getCheckMap().put(i, true);
							} else {
								demoDatas.add(new DemoBean(personList.get(i)
										.getUserName(),
										personList.get(i).getpID(), true));
							}
							infolist.add(personList.get(i).getUserName());
							pIDlist.add(personList.get(i).getpID());
						}
						adpAdapter.notifyDataSetChanged();
						// Returning false leaves the event unconsumed, so the view keeps its
						// default handling.
						return false;
					}
				});

		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				StaticParam.uid = adapter.getGroup(groupPosition).toString();
				// Unlike the child handler, this handler removes duplicates and folds in check
				// state only when the current list has rows.
				if (adpAdapter.getCount() > 0) {
					for (int i = 0; i < record.size() - 1; i++)
						for (int j = record.size() - 1; j > i; j--) {
							if (record.get(j).equals(record.get(i)))
								record.remove(j);
						}
					for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(i)) {
								record.add(demoDatas.get(i).getId());
							} else {
								record.remove(demoDatas.get(i).getId());
							}
						}
					}
				}
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				adpAdapter.getCheckMap().clear();
				// Group positions map to department codes through nameList, which lines up with
				// groupList.
				deptID = nameList.get(groupPosition).toString();
				// 创建数据库操作类对象
				DatabaseHelper dbHelper = new DatabaseHelper(
						getApplicationContext());
				// 开启数据库
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				personList = dbHelper.queryPerson(db, deptID);
				db.close();
				for (int i = 0; i < personList.size(); i++) {
					if (record.contains(personList.get(i).getpID())) {
						demoDatas.add(new DemoBean(personList.get(i)
								.getUserName(), personList.get(i).getpID(),
								true));
						adpAdapter.getCheckMap().put(i, true);
					} else {
						demoDatas.add(new DemoBean(personList.get(i)
								.getUserName(), personList.get(i).getpID(),
								true));
					}
					infolist.add(personList.get(i).getUserName());
					pIDlist.add(personList.get(i).getpID());
				}
				adpAdapter.notifyDataSetChanged();
				// Returning false lets ExpandableListView still expand or collapse the clicked
				// group.
				return false;
			}
		});
		// Created after the listeners above, which only touch adpAdapter when clicked, by which
		// time this line has run.
		adpAdapter = new DemoAdapter(this, demoDatas);
		mListView.setAdapter(adpAdapter);

		TextView textTitle = (TextView) findViewById(R.id.top_title);
		textTitle.setText("选择人员");
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_btn);
		ibBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton iRefresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		iRefresh.setVisibility(View.GONE);
	}

	/**
	 * Appends the starting department's people (firstinfo) to demoDatas, infolist and pIDlist
	 * without clearing them, so callers must clear first. Rows whose ID is already in record get
	 * their position set true in the adapter's check map.
	 */
	void getList() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		bmksList = dbHelper.queryBmks(db, firstinfo);
		personList = dbHelper.queryPerson(db, firstinfo);
		db.close();
		for (int i = 0; i < personList.size(); i++) {
			if (record.contains(personList.get(i).getpID())) {
				demoDatas.add(new DemoBean(personList.get(i).getUserName(),
						personList.get(i).getpID(), true));
				adpAdapter.getCheckMap().put(i, true);
			} else {
				demoDatas.add(new DemoBean(personList.get(i).getUserName(),
						personList.get(i).getpID(), true));
			}
			infolist.add(personList.get(i).getUserName());
			pIDlist.add(personList.get(i).getpID());
		}
	}

	/**
	 * Builds the tree. Groups are the departments returned for deptID, and each group's child
	 * list holds the departments under that group's code.
	 */
	void InitData() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Groups are fetched for deptID, which at this point still equals the starting code.
		bmksList = dbHelper.queryBmks(db, deptID);
		groupList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		deptList = new ArrayList<String>();
		for (int i = 0; i < bmksList.size(); i++) {
			nameList.add(bmksList.get(i).getKsbm());
			groupList.add(bmksList.get(i).getKsname());
		}
		bmksdepList = dbHelper.queryBmksDep(db);
		for (int i = 0; i < bmksdepList.size(); i++) {
			deptList.add(bmksdepList.get(i).getKsbm());
		}

		childList = new ArrayList<List<String>>();
		depIDList = new ArrayList<List<String>>();
		// Children of each group come from queryBmksiD on the group's code; an empty result still
		// adds empty lists, so childList and depIDList stay aligned with group positions.
		for (int k = 0; k < nameList.size(); k++) {
			ArrayList<String> childTemp = new ArrayList<String>();
			ArrayList<String> depIDListTemp = new ArrayList<String>();
			List<BmksDao> temp = dbHelper.queryBmksiD(db, nameList.get(k));
			if (!temp.isEmpty()) {
				for (int s = 0; s < temp.size(); s++) {
					childTemp.add(temp.get(s).getKsname());
					depIDListTemp.add(temp.get(s).getKsbm());
				}
			}
			childList.add(childTemp);
			depIDList.add(depIDListTemp);
		}
		// Closed only after every child query, since each query uses this db.
		db.close();
	}

	/**
	 * These interface methods do nothing; the list uses the anonymous listeners registered in
	 * onCreate instead.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	/**
	 * Serves the tree straight from the activity's groupList and childList, so its counts and
	 * labels follow whatever InitData last built.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyexpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		/**
		 * IDs are plain positions, which stay consistent because InitData builds the lists once
		 * before the adapter is set.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Reuses a recycled header view and its GroupHolder tag, so findViewById runs only
			// when a header is first inflated.
			GroupHolder groupHolder = null;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.oa_group_header, null);
				groupHolder.textView = (TextView) convertView
						.findViewById(R.id.groupto);
				groupHolder.imageView = (ImageView) convertView
						.findViewById(R.id.groupIcon);
				groupHolder.textView.setTextSize(15);
				groupHolder.textView.setTextColor(Color.BLACK);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.textView.setText(getGroup(groupPosition).toString());

			// The icon swaps between two drawables to show expanded or collapsed state.
			if (isExpanded)
				groupHolder.imageView
						.setImageResource(R.drawable.p_btn_browser2);
			else
				groupHolder.imageView
						.setImageResource(R.drawable.p_btn_browser);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows reuse convertView but still look up the TextView and apply size and color
			// again on every call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.item);
			textView.setTextSize(13);
			textView.setTextColor(Color.BLACK);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Holds a header's views on the view tag so getGroupView can skip the lookups.
	 */
	class GroupHolder {
		TextView textView;
		ImageView imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout,
			int position, long id) {
		// Tapping anywhere in a row toggles its checkbox; rows whose tag is not a
		// DemoAdapter.ViewHolder are ignored.
		if (itemLayout.getTag() instanceof DemoAdapter.ViewHolder) {
			DemoAdapter.ViewHolder holder = (DemoAdapter.ViewHolder) itemLayout.getTag();
			holder.cbCheck.toggle();
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
