/*
 * Lets the user pick people from a single department: the department id is looked up from
 * LogStaticParam.depid, its people are loaded, and the database is closed straight away. Their
 * user names are listed through SelectLeavePersonAdapter, and tapping a row toggles its checkbox
 * and records the state by row position in the adapter's static selection map. Confirm walks that
 * map in index order, joins the selected user names and pIDs with commas, and returns them with
 * result code 4.
 */
package com.zenvilix.byoa.newlog.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.newlog.LogStaticParam;

import java.util.ArrayList;
import java.util.List;

public class LeavePersonActivity extends Activity {
    private ListView listView;
    /**
     * User names in personList order, so a list position also indexes personList.
     */
    private ArrayList<String> persons;
    private Context mContext;
    private TextView tv_confirm, tv_cancle;
    private List<PersonDao> personList = new ArrayList<>();
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private String id = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_leaveperson);

        mContext = this;
        listView = (ListView) findViewById(R.id.list);
        persons = new ArrayList<>();
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        // 获取科室
        String deptId = localDatabaseHelper.querydeptID(localSQLiteDatabase,
                LogStaticParam.depid);
        personList = localDatabaseHelper.queryPersonByDeptId(
                localSQLiteDatabase, deptId);
        // Both queries are done, and nothing later reads the database, so it is closed at once.
        localSQLiteDatabase.close();
        localDatabaseHelper.close();
        for (int i = 0; i < personList.size(); i++) {
            persons.add(personList.get(i).getUserName());
        }

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                SelectLeavePersonAdapter.ViewHolder holder = (SelectLeavePersonAdapter.ViewHolder) view
                        .getTag();
                holder.cb.toggle();
                SelectLeavePersonAdapter.getIsSelected().put(position,
                        holder.cb.isChecked());
            }
        };
        SelectLeavePersonAdapter adapter = new SelectLeavePersonAdapter(
                LeavePersonActivity.this, persons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's tag is the adapter's ViewHolder; the checkbox is toggled and its new
                // state stored at the row position, where confirm reads it.
                SelectLeavePersonAdapter.ViewHolder holder = (SelectLeavePersonAdapter.ViewHolder) view
                        .getTag();
                holder.cb.toggle();
                SelectLeavePersonAdapter.getIsSelected().put(position,
                        holder.cb.isChecked());
            }
        });

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SelectLeavePersonAdapter.getIsSelected().get("");
                // Indices run from 0 to the map size and are used directly as personList
                // positions.
                for (int i = 0; i < SelectLeavePersonAdapter.getIsSelected()
                        .size(); i++) {
                    Boolean select = SelectLeavePersonAdapter.getIsSelected()
                            .get(i);
                    if (select) {
                        // The first selected person starts each string and later ones are appended
                        // after a comma, e.g. rows 0 and 2 give their two names joined as "n0,n2".
                        if ("".equals(name)) {
                            name = personList.get(i).getUserName();
                            id = personList.get(i).getpID();
                        } else {
                            name = name + "," + personList.get(i).getUserName();
                            id = id + "," + personList.get(i).getpID();
                        }
                    }
                }
                // An empty name means no row was selected.
                if ("".equals(name)) {
                    Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(id)) {
                        Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("name", name);
                        // Result code 4 and the id and name extras match the other person picker.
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
    }
}
