/*
 * Lets the user pick one or more people by browsing three levels: a group chosen from the title
 * dialog, its departments listed with their sections in an expandable list, and the people of the
 * tapped section in a flat list. All data comes from the local SQLite database through
 * DatabaseHelper; the readable database is opened in onCreate, kept open while the activity lives
 * and closed in onDestroy. Picks collect in se_list across sections, and after each toggle name
 * and id are rebuilt as comma-joined strings shown in tv_name. Confirm returns both strings with
 * result code 4; switching group or pressing clear wipes the selection.
 */
package com.zenvilix.byoa.newlog.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.BmksDao;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.newlog.person.adapter.OneTwoAdapter;
import com.zenvilix.byoa.newlog.person.adapter.ThreeAdapter;
import com.zenvilix.byoa.newlog.person.bean.OneBean;
import com.zenvilix.byoa.newlog.person.bean.SelectPerson;
import com.zenvilix.byoa.newlog.person.bean.ThreeBean;
import com.zenvilix.byoa.newlog.person.bean.TwoBean;

import java.util.ArrayList;
import java.util.List;

public class LeaveLeaderPersonActivity extends Activity {
    private ExpandableListView expandableListView;
    private ListView listView;
    private OneTwoAdapter expandCheckAdapter;
    private ThreeAdapter threeListAdapter;
    /**
     * People of the section last tapped; rebuilt from the database on each section click.
     */
    private List<ThreeBean> threeBeans = new ArrayList<>();
    /**
     * Selection kept across sections, one entry per person id, so reopening a section restores its
     * checks.
     */
    private List<SelectPerson> se_list = new ArrayList<>();
    private Context mContext;
    private RelativeLayout rl_name;
    private Button btn_clear;
    private TextView tv_confirm, tv_cancle, tv_title, tv_name;
    private List<GroupDao> groupList = new ArrayList<>();
    private List<DeptDao> deptList = new ArrayList<>();
    private List<PersonDao> personList = new ArrayList<>();
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private String groupId;
    private String deptId;
    /**
     * Comma-joined ids and names of se_list, in the same order, rebuilt after each toggle.
     */
    private String id = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice_person);

        mContext = this;
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        // The first returned group becomes the default below, so an empty result makes get(0)
        // throw.
        groupList = localDatabaseHelper.queryGroup(localSQLiteDatabase, "1");
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clear resets the selection, reloads the departments and swaps in a fresh person
                // adapter, which empties the person list.
                rl_name.setVisibility(View.GONE);
                name = "";
                id = "";
                tv_name.setText("");
                se_list.clear();
                setDeptData();
                threeListAdapter = new ThreeAdapter(mContext, onItemClickListener);
                listView.setAdapter(threeListAdapter);
            }
        });
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // name and id are rebuilt together, so normally both are empty or both set.
                if ("".equals(name)) {
                    Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(id)) {
                        Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        // Result code 4 carries the comma-joined id and name extras to the caller.
                        setResult(4, intent);
                        finish();
                    }
                }
            }
        });
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(groupList.get(0).getGroupName());
        groupId = groupList.get(0).getGroupID();
        tv_title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("选择分口");
                // Labels follow groupList order, so the dialog's which indexes groupList directly.
                String[] group = new String[groupList.size()];
                for (int i = 0; i < groupList.size(); i++) {
                    group[i] = groupList.get(i).getGroupName();
                }
                builder.setItems(group, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_title.setText(groupList.get(which).getGroupName());
                        groupId = groupList.get(which).getGroupID();
                        // Changing group discards every pick, since selected people may belong to
                        // the old group.
                        se_list = new ArrayList<SelectPerson>();
                        name = "";
                        id = "";
                        tv_name.setText("");
                        rl_name.setVisibility(View.GONE);
                        setDeptData();
                        threeBeans.clear();
                        // The person list is emptied because its section belonged to the previous
                        // group.
                        threeListAdapter.notifyDataSetChanged(threeBeans, 0, 0);
                    }
                });
                builder.show();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the name strip only empties the person list; the selection itself is
                // kept.
                threeBeans.clear();
                threeListAdapter.notifyDataSetChanged(threeBeans, 0, 0);
            }
        });
        listView = (ListView) findViewById(R.id.lv_main);
        // Both adapters must exist before setDeptData, which feeds expandCheckAdapter.
        threeListAdapter = new ThreeAdapter(this, onItemClickListener);
        listView.setAdapter(threeListAdapter);
        expandableListView = (ExpandableListView) findViewById(R.id.elv_main);
        expandCheckAdapter = new OneTwoAdapter(this, onTwoItemClickListener);
        expandableListView.setAdapter(expandCheckAdapter);
        // Initial load for the default group chosen above.
        setDeptData();

    }

    @Override
    protected void onDestroy() {
        // Closes the database held open since onCreate.
        if (localSQLiteDatabase != null) {
            localSQLiteDatabase.close();
        }
        super.onDestroy();
    }

    private void setDeptData() {

        // Builds one parent entry per department of groupId. Its children are the department's
        // sections from queryBmks, or the department itself when it has none. For example, a
        // department with 3 sections gives 3 children, and one without sections gives 1 child
        // carrying the department id.
        deptList = localDatabaseHelper.queryDept(localSQLiteDatabase, groupId,
                "1");
        List<OneBean> oneBeans = new ArrayList<OneBean>();
        for (int i = 0; i < deptList.size(); i++) {
            List<TwoBean> twoBeans = new ArrayList<>();
            List<BmksDao> bmList = localDatabaseHelper.queryBmks(
                    localSQLiteDatabase, deptList.get(i).getDeptID());
            // departments without sections are listed as their own single entry
            if (bmList == null || bmList.size() == 0) {
                twoBeans.add(new TwoBean(false, deptList.get(i).getDeptName(),
                        deptList.get(i).getDeptID()));
            } else {
                for (int j = 0; j < bmList.size(); j++) {
                    twoBeans.add(new TwoBean(false, bmList.get(j).getKsname(),
                            bmList.get(j).getKsbm()));
                }
            }
            oneBeans.add(new OneBean(twoBeans, deptList.get(i).getDeptName()));
        }
        expandCheckAdapter.notifyDataSetChanged(oneBeans);
        // Collapses every group after the data swap, so expansion state from the previous data
        // does not carry over; the count is read once before looping.
        for (int i = 0,
             count = expandableListView.getExpandableListAdapter()
                     .getGroupCount(); i < count; i++) {
            expandableListView.collapseGroup(i);
        }
    }

    private OneTwoAdapter.OnTwoItemClickListener onTwoItemClickListener = new OneTwoAdapter.OnTwoItemClickListener() {

        @Override
        public void onClick(int groupPosition, int childPosition) {
            if (threeBeans == null) {
                threeBeans = new ArrayList<>();
            }
            threeBeans.clear();
            // The tapped child's id, a section id or a department id, selects whose people to
            // list.
            personList = localDatabaseHelper.queryLeavePerson(localSQLiteDatabase, expandCheckAdapter.getChild(groupPosition, childPosition).getId());
            for (int i = 0; i < personList.size(); i++) {
                boolean select = false;
                // A person is shown checked when its id is already in se_list, e.g. someone picked
                // earlier in this section reappears checked.
                for (int j = 0; j < se_list.size(); j++) {
                    if (se_list.get(j).getId().equals(personList.get(i).getpID())) {
                        select = true;
                    }
                }
                // The loop index i is passed as the row's position.
                threeBeans.add(new ThreeBean(select, personList.get(i).getUserName(), i, personList.get(i).getpID()));
            }
            threeListAdapter.notifyDataSetChanged(threeBeans, groupPosition, childPosition);
        }
    };
    private ThreeAdapter.OnItemClickListener onItemClickListener = new ThreeAdapter.OnItemClickListener() {

        @Override
        public void onClick(int position, boolean checked) {
            // Checking first removes any entry with the same id and then appends, so se_list never
            // holds duplicates and the newest pick goes last.
            if (checked) {
                for (int i = 0; i < se_list.size(); i++) {
                    if (threeBeans.get(position).getId().equals(se_list.get(i).getId())) {
                        se_list.remove(i);
                        break;
                    }
                }
                se_list.add(new SelectPerson(threeBeans.get(position).getId(), threeBeans.get(position).getTitle()));
            } else {
                for (int i = 0; i < se_list.size(); i++) {
                    if (threeBeans.get(position).getId().equals(se_list.get(i).getId())) {
                        se_list.remove(i);
                        break;
                    }
                }
            }
            // Rebuilt from scratch: se_list [(7,A),(9,B)] gives name "A,B" and id "7,9".
            name = "";
            id = "";
            for (int i = 0; i < se_list.size(); i++) {
                if (i == 0) {
                    name = se_list.get(i).getName();
                    id = se_list.get(i).getId();
                } else {
                    name = name + "," + se_list.get(i).getName();
                    id = id + "," + se_list.get(i).getId();
                }
            }
            tv_name.setText(name);
            // The name strip is shown only while something is selected.
            if ("".equals(name)) {
                rl_name.setVisibility(View.GONE);
            } else {
                rl_name.setVisibility(View.VISIBLE);
            }
        }
    };
}
