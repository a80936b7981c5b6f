/*
 * Shows the staff of one department, read from the local database by the deptID extra, in a list
 * whose adapter also gets the department name and the caller's preActivityName; the same name
 * titles the screen. The DatabaseHelper opened in onCreate stays open until onDestroy closes it,
 * and the back button just finishes the screen.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;

/**
 * Staff of a department without sections (科室). Extras: deptID, and preActivityName
 * ("MsgActivity" opens a chat on a row, anything else or none the contact details).
 */
public class PersonInDeptAct extends Activity {

	private DatabaseHelper dbh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_indept_list);
		String deptID = getIntent().getStringExtra("deptID");
		// Held in a field, not a local, so that onDestroy can close this same helper.
		dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		String deptName = dbh.queryDeptNameByID(db, deptID);
		ListView lv = (ListView) findViewById(R.id.lv_person);
		lv.setAdapter(new PersonInDeptAdapter(this, dbh.queryPerson(db, deptID),
				getIntent().getStringExtra("preActivityName"), deptName));
		((TextView) findViewById(R.id.top_title)).setText(deptName);
		// This list has nothing to reload, so the refresh button of the shared top bar is hidden.
		findViewById(R.id.top_nav_ib_refresh).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		dbh.close();
		super.onDestroy();
	}
}
