/*
 * Gathers document search criteria and hands them to DocSearchResultTabWidget as Intent extras
 * when the search button is pressed. The issuing department comes from a dialog holding an
 * ExpandableListView. That list is built once in onCreate from local database groups and the
 * departments under each group. The two date fields start at six months ago and today, and each
 * opens a DatePickerDialog through showDialog and onCreateDialog. The listeners write their
 * results into shared fields (pubDept, docYfYs, the date EditTexts), and the search click reads
 * those fields.
 */
package com.zenvilix.byoa.file;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.document.DocSearchResultTabWidget;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.MyTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileTabWidget extends BaseGustureActivity {

	/**
	 * Department ID of the child last picked in the dialog, passed as the "pubDept" extra; it
	 * stays null until a child is clicked.
	 */
	String pubDept;
	private Button btnShowDialog;
	private EditText editText1;

	private Dialog dialogMarketList;
	private RadioGroup mRadioGroup;
	/**
	 * Send/receive choice passed as "docYfYs": 1 for the first radio button, 2 for the second, and
	 * 0 while neither has been checked.
	 */
	private int docYfYs;
	private RadioButton mRadio1, mRadio2; 
	private List<DeptDao> depList; 
	/**
	 * Parallel arrays filled by initSpinnerData, where index 0 is the "all departments" entry with
	 * an empty ID, so index i + 1 holds depList element i.
	 */
	String[] deptID = null;
	String[] deptName = null;
	
	EditText et_start = null;
    EditText et_end = null;
    /**
     * Dialog ids passed to showDialog by the date fields; onCreateDialog switches on them to pick
     * the listener.
     */
    private static final int DATE_START = 1;
    private static final int DATE_END = 2;
   
	/**
	 * Writes the picked start date with no check against the end field, so the range can end up
	 * reversed from this side.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            et_start.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
        }
    };
    DatePickerDialog.OnDateSetListener endOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // Compares the current start text with the picked end date; a result of 1 leaves
            // et_end unchanged and shows the toast instead.
            if(MyTime.getTimeCompareSize(et_start.getText().toString().trim(), String.valueOf( MyTime.getDate(year, monthOfYear, dayOfMonth) ))==1){
                Toast.makeText(FileTabWidget.this, "结束时间不能小于开始时间",
                        Toast.LENGTH_SHORT).show();
            }else{
                et_end.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
            }
        }
    };
	
	/**
	 * Reads the department list and closes the database before building the arrays, so three
	 * departments give arrays of length 4 with the extra entry first.
	 */
	private void initSpinnerData(){
		//查询部门列表
		DatabaseHelper daba = new DatabaseHelper(this);
		SQLiteDatabase db = daba.getReadableDatabase();
		depList = daba.queryDept(db);
		db.close();
		
		//长度加一是添加所有
		deptID = new String[depList.size() + 1];
		deptName = new String[depList.size() + 1];
		
		deptID[0] = "";
		deptName[0] = " - 所有部门 - ";
		
		for (int i = 0; i < depList.size(); i++) {
			deptID[i + 1] = depList.get(i).getDeptID();
			deptName[i + 1] = depList.get(i).getDeptName();
		}
	}
   
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加Activity到堆栈
		ExitApplication.getInstance().addActivity(this);
		// The layout must be set before any findViewById below, and every view lookup in this
		// method depends on it.
		setContentView(R.layout.doc_search);

		//文件单位   dialog  实现
 		editText1 = (EditText)findViewById(R.id.doc_et_pubDept);
        btnShowDialog = (Button) findViewById(R.id.btn_pubDept);
 		// Safe to reference dialogMarketList here because it is only read on click, after
 		// createExpandableListViewDialog on the next step has built it.
 		btnShowDialog.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
                dialogMarketList.show();
			}
		});
		createExpandableListViewDialog();
		
		// 日期
		et_start = (EditText) findViewById(R.id.doc_et_dateStart);
		et_end = (EditText) findViewById(R.id.doc_et_dateEnd);
		// 初始化开始/结束日期
		String[] today = MyTime.getCurrentDate().split("-");

		// Rebuilds today from the "yyyy-MM-dd" parts; the month is lowered by one because Calendar
		// months count from 0.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		calendar.set(Calendar.YEAR, Integer.valueOf(today[0]));
		calendar.set(Calendar.MONTH, Integer.valueOf(today[1]) - 1);
		calendar.set(Calendar.DATE, Integer.valueOf(today[2]));//把日期设置为当前日期
		// Rolls back six months and lets Calendar carry into the previous year, so a current month
		// 3 (index 2) becomes index 8 of the year before.
		calendar.add(Calendar.MONTH, -6);
		String dateBegin= sdf.format(calendar.getTime()).toString();
		
		et_start.setText(dateBegin);
		et_end.setText(MyTime.getCurrentDate());

		// 按钮事件
		Button btn = (Button) findViewById(R.id.doc_search);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Number and title are read at click time, while dates, department and direction
				// come from the state the listeners have already set.
				String no = ((EditText) findViewById(R.id.doc_et_no)).getText()
						.toString();
				String title = ((EditText) findViewById(R.id.doc_et_title))
						.getText().toString(); 
				String pubDateStart = et_start.getText().toString();
				String pubDateEnd = et_end.getText().toString();
				Intent i = new Intent();
				i.setClass(FileTabWidget.this, DocSearchResultTabWidget.class);
				i.putExtra("no", no);
				i.putExtra("title", title);
				i.putExtra("pubDateStart", pubDateStart);
				i.putExtra("pubDateEnd", pubDateEnd);
				i.putExtra("pubDept", pubDept);
				i.putExtra("docYfYs", docYfYs);
				startActivity(i);
			}
		});

		// 收发 的事件
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mRadio1 = (RadioButton) findViewById(R.id.radio0);
		mRadio2 = (RadioButton) findViewById(R.id.radio1);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the checked button to 1 or 2; any other id leaves the previous
						// value in place.
						if (checkedId == mRadio1.getId()) {
							docYfYs = 1;
						} else if (checkedId == mRadio2.getId()) {
							docYfYs = 2;
						}
					}
				});
		
        et_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first call per id goes through onCreateDialog, and later calls reuse the
                // dialog the Activity keeps for that id.
                showDialog(DATE_START);
            }

        });
        et_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog(DATE_END);

            }

        });
	}
	
    /**
     * Each picker opens on January 1 of the current year, not on the date already in its field; an
     * unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog date = null;
        switch (id) {
            case DATE_START:
                date = new DatePickerDialog(this, onDateSetListener, MyTime.getCurrentYear(), 0, 1);
                break;
            case DATE_END:
                date = new DatePickerDialog(this, endOnDateSetListener, MyTime.getCurrentYear(), 0, 1);
                break;

        }
        return date;
    }

	private ExpandableListView elvForDialog;
	private View viewList;
	/**
	 * listChild.get(i) holds the departments of listGroup.get(i), and the adapter and child-click
	 * lookup both rely on that index match.
	 */
	List<GroupDao> listGroup = new ArrayList<GroupDao>();
	List<List<DeptDao>> listChild = new ArrayList<List<DeptDao>>();
	/**
	 * Row highlighted by the previous child click; it is null until the first one.
	 */
	private View viewListLastSelected ;

	private void createExpandableListViewDialog ()
	{
		// Inflates the list layout into a plain Dialog, then fills it from groups whose parent is
		// "0" and the departments under each group.
		viewList = getLayoutInflater().inflate(R.layout.doc_search_expandablelist, null);	
		dialogMarketList = new Dialog(this);
		
		dialogMarketList.setContentView(viewList);
		dialogMarketList.setTitle("请选择来文单位");
		
		elvForDialog = (ExpandableListView) viewList.findViewById(R.id.elvForDialog);
		DatabaseHelper db = new DatabaseHelper(this.getApplicationContext());	
		SQLiteDatabase database = db.getReadableDatabase();
		
		listGroup = db.queryGroup(database,"0");//顶级
		List<DeptDao> listTempChild = null;
		
		listChild = new ArrayList<List<DeptDao>>();
		// Adds one child list per group in the same order, keeping listChild aligned with
		// listGroup for the adapter.
		for (int i = 0; i < listGroup.size(); i++){
			listTempChild = db.queryDept(database,listGroup.get(i).getGroupID(),"0");//循环List<groupDao>，根据groupID 从部门表中查询
			listChild.add(listTempChild);
		}
		// Both the database and its helper are closed once all queries are done; the adapter only
		// keeps the lists already read.
		database.close();
		db.close();
		ExpandableListAdapter mAdapter = new ExpandableListAdapter(this,listGroup,listChild);		
		elvForDialog.setAdapter(mAdapter);
		
		// Only logs; returning false lets ExpandableListView do its own expand and collapse. The
		// try block absorbs the failure when no child has been selected yet.
		elvForDialog.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) throws RuntimeException
			{
				try{
					Log.v("FileTabWidget","@setOnGroupClickListener" );
					Log.v("FileTabWidget",""+ viewListLastSelected.toString());
					Log.v("FileTabWidget",""+((TextView)viewListLastSelected).getText());
				}catch(Exception e){
					Log.v("FileTabWidget","ERROR@onCreate: "+ e.toString());
				}
				return false;
			}
		});
		
		elvForDialog.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) throws RuntimeException
			{
				// Restores the look of the previous row, highlights the tapped one, copies its
				// name and ID into the form, and closes the dialog.
				elvForDialog.clearChildFocus(viewListLastSelected);
				try{
					Log.v("FileTabWidget","@setOnChildClickListener" );

					// On the first click viewListLastSelected is null, so the empty catch skips
					// the restore step.
					viewListLastSelected.setBackgroundDrawable(null);
					//清除选中状态的颜色
					((TextView)viewListLastSelected).setTextColor(Color.BLACK);
				}catch(Exception e){					
				}
				( (TextView) v).setTextColor(Color.WHITE);//选中项字体颜色
				viewListLastSelected = v;
				
				//子项响应，执行。对话框消失，选中项填入editText的值
				editText1.setText( listChild.get(groupPosition).get(childPosition).getDeptName());
				// Uses the same group and child positions as the name above, so the displayed name
				// and the stored ID always belong to one department.
				pubDept = listChild.get(groupPosition).get(childPosition).getDeptID();
				dialogMarketList.dismiss();
				return false;
			}
		});
		
	}
	
}
