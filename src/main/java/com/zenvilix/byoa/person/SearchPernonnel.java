/*
 * Runs a fresh local database search each time the text in the search box changes, fills a list of
 * user names from the results, and on a tap opens either a chat or the person's detail screen. The
 * preActivityName extra, read once in onCreate, steers both the query and the tap, and
 * "MsgActivity" picks the chat path. personList and the adapter are refilled together, so a row's
 * position indexes both.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.msg.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the local address book by name, pinyin or phone number as the key is typed. A row
 * opens the contact details, or a chat when started under MsgActivity (extra preActivityName).
 */
public class SearchPernonnel extends Activity {
	/**
	 * Compared with "MsgActivity" in search and open; null or any other value takes the detail
	 * path.
	 */
	private String preActivityName;
	/**
	 * Kept in the same order as the adapter's rows, so onItemClick maps a position back to a
	 * person through it.
	 */
	private List<PersonDao> personList = new ArrayList<PersonDao>();
	private ArrayAdapter<String> adapter;
	private TextView nullText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.p_search_0);
		preActivityName = getIntent().getStringExtra("preActivityName");
		((TextView) findViewById(R.id.top_title)).setText("搜索");
		findViewById(R.id.top_nav_ib_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nullText = (TextView) findViewById(R.id.searchpersonnel_nulltext);
		ListView lv = (ListView) findViewById(R.id.searchpersonnel_list);
		adapter = new ArrayAdapter<String>(this, R.layout.p_search_list_context, R.id.searchpersonnel_list_context_name);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(personList.get(position));
			}
		});
		((EditText) findViewById(R.id.searchpersonnel_searchedit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a box holding only spaces counts as empty and clears the list.
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		personList.clear();
		adapter.clear();
		if (key.length() > 0) {
			DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
			SQLiteDatabase db = dbh.getReadableDatabase();
			try {
				// The third argument is "0" when started under MsgActivity and "1" otherwise; the
				// database is closed in finally even if the query throws.
				personList.addAll(dbh.queryPersonKey(db, key,
						"MsgActivity".equals(preActivityName) ? "0" : "1"));
			} finally {
				db.close();
			}
		}
		for (PersonDao p : personList) {
			adapter.add(p.getUserName());
		}
		// The no-result text shows only for a non-empty key with no match; an empty box hides it.
		nullText.setVisibility(key.length() > 0 && personList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void open(PersonDao p) {
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		String userName = dbh.queryUserName(db, p.getpID());
		Intent intent;
		if ("MsgActivity".equals(preActivityName)) {
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("name", userName);
		} else {
			// A person filed under a section (bmks ksbm) belongs to the section's department.
			String deptID = p.getDepID();
			// A non-empty section name means deptID names a section, so it is swapped for the
			// section's department before the name and the phone links are looked up.
			String bmks = dbh.queryKsnameByID(db, deptID);
			if (!bmks.equals("")) {
				deptID = dbh.queryBmksdepID(db, deptID);
			}
			String deptName = dbh.queryDeptNameByID(db, deptID);
			DeptDao link = dbh.queryDeptLink(db, deptName);
			intent = new Intent(this, PersonInDeptInfo.class);
			intent.putExtra("TelPhone", p.getTelPhone());
			intent.putExtra("MobilePhone", p.getMobilePhone());
			intent.putExtra("UserName", userName);
			intent.putExtra("Mobile2", p.getMobile2());
			intent.putExtra("Dh1", p.getDh1());
			intent.putExtra("Dh2", p.getDh2());
			// Dept and Fax come from the department's link record, not from the person.
			intent.putExtra("Dept", link.getLinkephone());
			intent.putExtra("Fax", link.getLinkfax());
			intent.putExtra("TelHome", p.getTelHome());
			intent.putExtra("Position", p.getPosition());
			intent.putExtra("deptName", deptName);
			// The section name goes out under both keys; it is empty for a person filed directly
			// under a department.
			intent.putExtra("groupName", bmks);
			intent.putExtra("bmks", bmks);
		}
		db.close();
		// Added after both branches, so the chat and the detail screen each receive the person's
		// id.
		intent.putExtra("pID", p.getpID());
		startActivity(intent);
	}
}
