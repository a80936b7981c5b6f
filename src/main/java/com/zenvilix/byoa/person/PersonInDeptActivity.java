/*
 * Shows the staff of one department beside an expandable list of its sections and their
 * sub-sections, all read from the local SQLite database through DatabaseHelper. Each person's
 * fields are copied into parallel string lists that share one index. The ListView's ArrayAdapter
 * is backed by infolist, so refilling those lists and calling notifyDataSetChanged changes the
 * visible staff. Tapping a group, a child or the department title reloads the staff for that unit,
 * and tapping a person opens either a chat or a details screen, depending on the calling screen.
 * The shown name of the current unit is kept in StaticParam.deptname, which also decides the group
 * name sent to the details screen.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.BmksDao;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.msg.ChatActivity;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All state lives in fields shared with the anonymous listeners below; those listeners run on the
 * UI thread, so the lists only change between binds when one of them fires.
 */
public class PersonInDeptActivity extends Activity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Staff of the unit loaded last; it is replaced on every group, child or title tap.
     */
    private List<PersonDao> personList;
    private TextView textview;
    /**
     * Code of the unit whose staff is shown; it starts as the intent's deptID and changes on group
     * and child taps.
     */
    private String deptID = "";
    private String name = "";// 每个部门的名称
    private String preActivityName;
    /**
     * Code of the department this screen opened with; it is never reassigned, so getList always
     * reloads that department.
     */
    private String firstinfo = "";
    private ExpandableListView expandableListView;
    private MyexpandableListAdapter adapter;
    /**
     * Parallel lists: entry i of each list belongs to the same person, and a ListView position
     * indexes all of them. infolist also backs the ArrayAdapter, so it must be changed in place
     * and never replaced by a new list.
     */
    List<String> infolist = new ArrayList<String>();
    List<String> TelPhonelist = new ArrayList<String>();
    List<String> MobilePhonelist = new ArrayList<String>();
    List<String> pIDlist = new ArrayList<String>();
    List<String> Mobile2list = new ArrayList<String>();
    List<String> Dh1list = new ArrayList<String>();
    List<String> Dh2list = new ArrayList<String>();
    List<String> TelHomelist = new ArrayList<String>();
    List<String> Positionlist = new ArrayList<String>();
    List<String> depIDlist = new ArrayList<String>();

    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private ListAdapter listadapter;
    /**
     * Group titles (ksname), one per bmksList row, in the same order as nameList.
     */
    private ArrayList<String> groupList; // 组列表
    private ArrayList<List<String>> childList; // 子列表
    /**
     * depIDList.get(g).get(c) is the ksbm code of child c in group g, with the same indices as
     * childList.
     */
    private ArrayList<List<String>> depIDList; // 子列表
    /**
     * Holds each group's ksbm code, not a name, indexed by group position.
     */
    private ArrayList<String> nameList;// 临时部门列表
    private ArrayList<String> deptList;// db中查出来的部门
    private List<BmksDao> bmksList;// 部门部门部门，班子成员，中层干部等列表
    private List<BmksDao> bmksdepList;
    /**
     * Ksname sent to the details screen; it stays empty until a group is tapped.
     */
    private String bmks = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.oa_personindep);
        // deptID and firstinfo take the same extra, but only deptID changes later; firstinfo keeps
        // the opening department for title taps.
        deptID = getIntent().getStringExtra("deptID");//部门编码
        firstinfo = getIntent().getStringExtra("deptID");//部门编码
        name = getIntent().getStringExtra("name");// 部门名称
        name = getIntent().getStringExtra("name");// 部门名称
        preActivityName = getIntent().getStringExtra("preActivityName");
        // Fills the parallel lists before the ListView adapter is made, so the first screen shows
        // the department's own staff.
        getList();
        textview = (TextView) findViewById(R.id.depname);
        // StaticParam.deptname equal to name marks the whole-department state, which the item
        // click checks when it sets groupName.
        StaticParam.deptname = name;
        textview.setText(name);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are cleared first because getList only appends to them.
                infolist.clear();
                TelPhonelist.clear();
                MobilePhonelist.clear();
                pIDlist.clear();
                Mobile2list.clear();
                Dh1list.clear();
                Dh2list.clear();
                TelHomelist.clear();
                Positionlist.clear();
                depIDlist.clear();
                getList();
                StaticParam.deptname = name;
                // Clearing bmks makes the details screen report no section after a title tap.
                bmks = "";
                ((BaseAdapter)listadapter).notifyDataSetChanged();
            }
        });
        // 用于取得数据库中personlist的数据
        DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, deptID);
        localSQLiteDatabase.close();
        // 以下是可扩展部分
        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
        // InitData must run before the adapter is built, because the adapter reads groupList and
        // childList directly.
        InitData(); // 初始化数据
        adapter = new MyexpandableListAdapter(this);
        expandableListView.setAdapter(adapter); // 为列表绑定数据源
        // 监听子项的点击事件
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // Stores the child's shown name; unless it matches name, the details
                        // screen will receive it as groupName.
                        StaticParam.deptname = adapter.getChild(
                                groupPosition, childPosition).toString();// 获取部门名称
                        // depIDList has the same indices as childList, so the clicked positions
                        // give the child's code.
                        deptID = depIDList.get(groupPosition).get(childPosition);// 获取部门编码
                        DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
                        SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
                        personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, deptID);// 获取部门人员列表
                        localSQLiteDatabase.close();
                        // 对人员列表进行处理
                        infolist.clear();
                        TelPhonelist.clear();
                        MobilePhonelist.clear();
                        pIDlist.clear();
                        Mobile2list.clear();
                        Dh1list.clear();
                        Dh2list.clear();
                        TelHomelist.clear();
                        Positionlist.clear();
                        depIDlist.clear();
                        // Unlike getList, this loop also fills depIDlist.
                        for (int i = 0; i < personList.size(); i++) {
                            infolist.add(personList.get(i).getUserName());
                            TelPhonelist.add(personList.get(i).getTelPhone());
                            MobilePhonelist.add(personList.get(i).getMobilePhone());
                            pIDlist.add(personList.get(i).getpID());
                            Mobile2list.add(personList.get(i).getMobile2());
                            Dh1list.add(personList.get(i).getDh1());
                            Dh2list.add(personList.get(i).getDh2());
                            TelHomelist.add(personList.get(i).getTelHome());
                            Positionlist.add(personList.get(i).getPosition());
                            depIDlist.add(personList.get(i).getDepID());
                        }
                        // 通知数据变更
                        ((BaseAdapter)listadapter).notifyDataSetChanged();
                        // Returning false leaves the click unconsumed by this listener.
                        return false;
                    }
                });
        // 监听组项的点击事件
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        // bmks keeps the name of the last tapped group. Child clicks leave it
                        // unchanged and a title tap clears it, so the details screen receives the
                        // group whose staff is shown.
                        bmks = bmksList.get(groupPosition).getKsname();
                        // The group code comes from nameList, whose index matches the group
                        // position.
                        deptID = nameList.get(groupPosition).toString();
                        StaticParam.deptname = adapter.getGroup(groupPosition)
                                .toString();
                        DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
                        SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
                        personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, deptID);
                        localSQLiteDatabase.close();
                        // 对人员列表进行处理
                        infolist.clear();
                        TelPhonelist.clear();
                        MobilePhonelist.clear();
                        pIDlist.clear();
                        Mobile2list.clear();
                        Dh1list.clear();
                        Dh2list.clear();
                        TelHomelist.clear();
                        Positionlist.clear();
                        depIDlist.clear();
                        for (int i = 0; i < personList.size(); i++) {
                            infolist.add(personList.get(i).getUserName());
                            TelPhonelist.add(personList.get(i).getTelPhone());
                            MobilePhonelist.add(personList.get(i)
                                    .getMobilePhone());
                            pIDlist.add(personList.get(i).getpID());
                            Mobile2list.add(personList.get(i).getMobile2());
                            Dh1list.add(personList.get(i).getDh1());
                            Dh2list.add(personList.get(i).getDh2());
                            TelHomelist.add(personList.get(i).getTelHome());
                            Positionlist.add(personList.get(i).getPosition());
                            depIDlist.add(personList.get(i).getDepID());
                        }
                        // 通知数据变更
                        ((BaseAdapter)listadapter).notifyDataSetChanged();
                        // Returning false lets the ExpandableListView expand or collapse the group
                        // as usual after the staff reload.
                        return false;
                    }
                });
        // 以上是可扩展部分
        ListView mListView = (ListView) this.findViewById(R.id.testlistview);
        // ArrayAdapter keeps the infolist reference, so the listeners above can refresh it after
        // changing that list; the field is set here, before any tap can reach them.
        listadapter = new ArrayAdapter<String>(this,
                R.layout.oa_person_textview, infolist);
        mListView.setAdapter(listadapter); // 为列表绑定数据源
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Needs the preActivityName extra; when it is MsgActivity, a tap opens a chat with
                // the person instead of the details screen.
                if (preActivityName.equals("MsgActivity")) {
                    Intent localIntent = new Intent(PersonInDeptActivity.this,
                            ChatActivity.class);
                    // The position indexes pIDlist and infolist alike, so the chat gets the id and
                    // name of the same person.
                    localIntent.putExtra("pID", pIDlist.get(position)
                            .toString());
                    localIntent
                            .putExtra("name", infolist.get(position).toString());
                    startActivity(localIntent);
                } else {
                    Intent intent = new Intent();// 创建一个意图对象
                    intent.setClass(PersonInDeptActivity.this,
                            PersonInDeptInfo.class);// 设置意图的包名和类名
                    // Each extra reads the same position from its parallel list, so every field
                    // describes the tapped person.
                    intent.putExtra("TelPhone", TelPhonelist.get(position)
                            .toString());
                    intent.putExtra("MobilePhone", MobilePhonelist.get(position)
                            .toString());
                    intent.putExtra("UserName", infolist.get(position)
                            .toString());// 传递用户名
                    intent.putExtra("pID", pIDlist.get(position).toString());// 传递用户pID
                    intent.putExtra("Mobile2", Mobile2list.get(position)
                            .toString());
                    intent.putExtra("Dh1", Dh1list.get(position).toString());
                    intent.putExtra("Dh2", Dh2list.get(position).toString());
                    intent.putExtra("TelHome", TelHomelist.get(position)
                            .toString());
                    intent.putExtra("Position", Positionlist.get(position)
                            .toString());
                    // 用于取得数据库中deptlist的数据
                    DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
                    SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
                    DeptDao deptDao = new DeptDao();
                    // The link phone and fax are looked up by the department name from the intent,
                    // not by the unit shown now.
                    deptDao = localDatabaseHelper.queryDeptLink(
                            localSQLiteDatabase, name);
                    intent.putExtra("Dept", deptDao.getLinkephone());// 传递部门电话
                    intent.putExtra("Fax", deptDao.getLinkfax());
                    // 查询分组信息
                    int groupID = localDatabaseHelper.queryGroupID(localSQLiteDatabase, StaticParam.deptName);
                    localDatabaseHelper.queryGroupName(localSQLiteDatabase, groupID);
                    localSQLiteDatabase.close();
                    // Example: after a title tap deptname equals name, so groupName is empty;
                    // after a tap on a child shown as X, groupName is X.
                    if (StaticParam.deptname.equals(name)) {
                        intent.putExtra("groupName", "");
                    } else {
                        intent.putExtra("groupName", StaticParam.deptname);
                    }
                    intent.putExtra("bmks", bmks);// 传递部门表中的ksname
                    intent.putExtra("deptName", name);// 传递部门名
                    startActivity(intent);// 启动意图对象
                }
            }
        });

            // 智能办公title标签  公用
            TextView _mTV = (TextView) findViewById(R.id.top_title);
            // The top bar repeats the department name shown in depname.
            _mTV.setText(name);
            //返回按钮
            ImageButton _mIB = (ImageButton) findViewById(R.id.back_btn);
            _mIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes only this screen.
                    finish();
                }
            });
            //home按钮
            ImageButton _mIB2 = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
            _mIB2.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_nav_home));
            _mIB2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Home also closes the personnel screen through its static instance, which
                    // must be set while this screen is open.
                    PersonnelManagementAct.instance.finish();
                }
            });
    }

    /**
     * 得到一个部门的科室列表和人员列表
     */
    void getList() {
        // Reloads the opening department (firstinfo), not the current deptID. It replaces bmksList
        // and appends to the parallel lists without clearing them, so a caller that reloads must
        // clear them first.
        DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        bmksList = localDatabaseHelper.queryBmks(localSQLiteDatabase, firstinfo);
        personList = localDatabaseHelper.queryPerson(localSQLiteDatabase, firstinfo);
        localSQLiteDatabase.close();
        for (int i = 0; i < personList.size(); i++) {
            infolist.add(personList.get(i).getUserName());
            TelPhonelist.add(personList.get(i).getTelPhone());
            MobilePhonelist.add(personList.get(i).getMobilePhone());
            pIDlist.add(personList.get(i).getpID());
            Mobile2list.add(personList.get(i).getMobile2());
            Dh1list.add(personList.get(i).getDh1());
            Dh2list.add(personList.get(i).getDh2());
            TelHomelist.add(personList.get(i).getTelHome());
            Positionlist.add(personList.get(i).getPosition());
        }
    }

    /**
     * 绘制可拓展列表
     */
    void InitData() {
        // Builds groupList and nameList from the department's sections, then queries each group's
        // sub-sections into childList (names) and depIDList (codes). One connection serves every
        // query and is closed at the end.
        DatabaseHelper localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        // bmksList is replaced here as well as in getList; both calls use the same code while
        // onCreate runs.
        bmksList = localDatabaseHelper.queryBmks(localSQLiteDatabase, deptID);// 得到一个部门的所有部门
        groupList = new ArrayList<String>();// 组列表
        nameList = new ArrayList<String>();//临时部门编码列表
        deptList = new ArrayList<String>();//临时部门编码列表
        for (int i = 0; i < bmksList.size(); i++) {
            nameList.add(bmksList.get(i).getKsbm());
            groupList.add(bmksList.get(i).getKsname());
        }
        // 新增部门
        bmksdepList = localDatabaseHelper.queryBmksDep(localSQLiteDatabase);
        for (int i = 0;i<bmksdepList.size();i++){
            deptList.add(bmksdepList.get(i).getKsbm());
        }
        childList = new ArrayList<List<String>>();// 子列表
        depIDList = new ArrayList<List<String>>();// 子id列表

        for (int j = 0; j < nameList.size(); j++) {
            List<String> list1 = new ArrayList<String>();
            List<String> list2 = new ArrayList<String>();
            List<BmksDao> bmksList_1 = new ArrayList<BmksDao>();// 部门部门部门，班子成员，中层干部等列表

            // queryBmksiD is called with the group's code, and its result replaces the list made
            // on the line above.
            bmksList_1 = localDatabaseHelper.queryBmksiD(localSQLiteDatabase, String.valueOf(nameList.get(j)));// 得到一个部门的所有部门
            // An empty list is still added below, so childList and depIDList keep one entry per
            // group (nameList row) and the indices stay aligned with the group positions.
            if (!bmksList_1.isEmpty()) {

                for (int i = 0; i < bmksList_1.size(); i++) {
                    list1.add(bmksList_1.get(i).getKsname());
                    list2.add(bmksList_1.get(i).getKsbm());
                }
            }
            childList.add(list1);
            depIDList.add(list2);
        }
        localSQLiteDatabase.close();
    }

    /**
     * 自定义ExpandableListView的适配器
     */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {

        private Context context;// 上下文
        private LayoutInflater inflater;

        /**
         * The adapter reads groupList and childList of the enclosing activity at each call, so
         * InitData must have built both before it is set.
         */
        public MyexpandableListAdapter(Context context) {
            this.context = context;

            inflater = LayoutInflater.from(this.context);
        }

        /**
         * 返回分组的个数
         */
        public int getGroupCount() {
            return groupList.size();
        }

        /**
         * 获取每个分组下的个数
         */
        public int getChildrenCount(int groupPosition) {
            // childList has one entry per group, so any group position below getGroupCount is
            // valid here.
            return childList.get(groupPosition).size();
        }

        /**
         * 获取分组的数据
         */
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        /**
         * 获取子项的数据
         */
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        /*
         * 获取分组的ID
         */
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so a child id is unique only within its group.
            return groupPosition;
        }

        /*
         * 获取子项的ID
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * 每个分组都需要显示的的信息，相当于ListView中的getView()方法
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A GroupHolder is made once per inflated header and stored as its tag, so recycled
            // headers skip findViewById and the size and color setup.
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
            // The icon is set on every bind, because a recycled header may still show the other
            // state's icon.
            if (isExpanded) { // ture is Expanded or false is not isExpanded
                groupHolder.imageView.setImageResource(R.drawable.p_btn_browser2);
            } else {
                groupHolder.imageView.setImageResource(R.drawable.p_btn_browser);
            }
            return convertView;
        }

        /**
         * 每个分组下的每个孩子选项中需要显示的信息，相当于ListView中的getView()方法
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // There is no holder here: the text view is found and styled again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.item);
            textView.setTextSize(13);
            textView.setTextColor(Color.BLACK);

            textView.setText(getChild(groupPosition, childPosition).toString());
            return convertView;
        }

        /**
         * 指定位置的子项是否可选择
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener to fire.
            return true;
        }

    }

    /**
     * Cached views of one group header, kept in that header's tag.
     */
    class GroupHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * Meets the OnGroupClickListener contract by not consuming the click; the expandable list gets
     * the anonymous listeners set in onCreate.
     */
    public boolean onGroupClick(ExpandableListView paramExpandableListView,
                                View paramView, int paramInt, long paramLong) {
        return false;
    }

    /**
     * Meets the OnChildClickListener contract by returning false, leaving the click unconsumed.
     */
    public boolean onChildClick(ExpandableListView paramExpandableListView,
                                View paramView, int paramInt1, int paramInt2, long paramLong) {
        return false;
    }
}
