/*
 * Shows the contact directory as an expandable list of groups, each with its people, read from the
 * local database, plus a button leading to the current user's own department. init loads the data,
 * builds the adapter and works out the user's department name and ID. The refresh button re-runs
 * the server sync on a background thread and rebuilds the database. The handler then reports the
 * result and calls init again. Under a parent named MsgActivity the top bar is hidden and a
 * different set of groups is loaded.
 */
package com.zenvilix.byoa.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.GroupDao;
import com.zenvilix.byoa.entity.SynDataObj;
import com.zenvilix.byoa.xml.SynchronousData;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PersonnelManagementAct extends BaseGustureActivity implements
		OnClickListener {

	private TextView searchEdit, nameText;
	private String _deptName;
	private String[] depID;
	private String[] result;
	private ImageView photoImage;
	private Button signinButton;
	private ManagementListView exList;
	private List<GroupDao> groupList;
	private List<List<DeptDao>> childUser;
	private View topLayout;
	private String json;
	private String preActivityName = "";
	private int index,count=0;
	String deptID,isGw ="1";
	private ProgressDialog progressDialog = null;
	private List<String> bmksList;
	public static PersonnelManagementAct instance = null;
	
	/**
	 * Created on the main thread, so the toast and the rebuilt list happen there. init() runs
	 * after a failure too, reloading whatever the database now holds.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			String text = msg.what == 1 ? "数据更新成功" : "数据更新失败";
			Toast toast = Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			init();
		}
	};
	
	Runnable runnable = new Runnable(){
		@Override
		public void run(){			
			String syncDataByMeid = GetSyncData();
			boolean synced = false;
			// A null reply or one of the codes -1, -17, -18 or -19 skips the rebuild and leaves
			// synced false.
			if(syncDataByMeid != null){
				if (!syncDataByMeid.equals("-1") && !syncDataByMeid.equals("-17") && !syncDataByMeid.equals("-18")
							&& !syncDataByMeid.equals("-19")) {
						try {
							//解析返回的结果
							SynDataObj synDataModel = SynchronousData.PullParseXML(syncDataByMeid);					
				
							// ---------------同步数据----------------------------------
							// --------------不管数据库是否存在都删除数据库，然后重新创建
							getApplicationContext().deleteDatabase("bymoa");
							DatabaseHelper mOpenHelper = new DatabaseHelper(PersonnelManagementAct.this);
							SQLiteDatabase db = mOpenHelper.getWritableDatabase();

							// -------------将返回的数据保存到本地数据库
							try {
								mOpenHelper.WriteSynData(db, synDataModel);
							} finally {
								db.close();
							}
							// Reached only after the write finished without exception, so msg.what
							// 1 means the rebuild completed.
							synced = true;
						} catch (Exception e) {
							progressDialog.dismiss();
							Log.e("StartupActivity", "解析、插入数据失败..." + e.getLocalizedMessage());
							e.printStackTrace();
						}
				}	
						
		}
			progressDialog.dismiss();
			android.os.Message msg = new Message();
			msg.what = synced ? 1 : 0;
			handler.sendMessage(msg);
		}
	};
	
	//获取初始化数据
	private void initData() {
		// isGw is passed to queryGroup and selects which groups load: "0" under MsgActivity, "1"
		// otherwise.
		if (preActivityName.equals("MsgActivity")) {
			isGw = "0";
		} else {
			isGw = "1";
		}
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		// 找到所有部门
		groupList = dbh.queryGroup(db,isGw);
		childUser = new ArrayList<List<DeptDao>>();
		// 找到每个部门下面的人员
		for (int i = 0; i < groupList.size(); i++) {
			List<DeptDao> userList = dbh.queryDeptInTxl(db, groupList.get(i).getGroupID());
			childUser.add(userList);
		}
		db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:// 跳转的搜索Activity
			Intent intent = new Intent(PersonnelManagementAct.this,SearchPernonnel.class);
			intent.putExtra("preActivityName", preActivityName);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			break;
		}
	}

	// -----------------------Menu----------------------------------------------------
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		item.getItemId();
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// -----------------------Menu----------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		ExitApplication.getInstance().addActivity(this);
		// getParent() is non-null only when this activity is embedded in another one. That
		// parent's simple class name then drives the layout and data choices below.
		if (getParent() != null) {
			preActivityName = this.getParent().getClass().getSimpleName();
		}
		setContentView(R.layout.personnelmanagement);
		ImageButton mBack = (ImageButton) findViewById(R.id.back_btn);
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					PersonnelManagementAct.this.finish();
			}
		});
		topLayout = (View) findViewById(R.id.topLayout);
		if (preActivityName.equals("MsgActivity")) {
			topLayout.setVisibility(View.GONE);
		}else {
			topLayout.setVisibility(View.VISIBLE);
		}
		TextView tv_title = (TextView)findViewById(R.id.top_title);
		tv_title.setText("通讯录");
		TextView tv_refresh = (TextView)findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				count++;
				// The dialog is indeterminate and not cancellable; the background runnable
				// dismisses it when the sync ends.
				progressDialog = ProgressDialog.show(PersonnelManagementAct.this,"请稍等...", "正在更新数据中...", true, false);
				new Thread(runnable).start();
			}
		});
		init();
		Button btn = (Button)findViewById(R.id.child_btn);
		// Reads the department IDs from queryBmksDepId. If the user's deptID is among them,
		// PersonInDeptActivity opens with the department name; otherwise PersonInDeptAct opens
		// with only the ID.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbh.getReadableDatabase();
				bmksList = dbh.queryBmksDepId(db);
				db.close();
				if(bmksList.contains(deptID)){
					Intent intent = new Intent(arg0.getContext(), PersonInDeptActivity.class);
					intent.putExtra("deptID", deptID);
					intent.putExtra("name", _deptName);
					intent.putExtra("preActivityName", preActivityName);
					arg0.getContext().startActivity(intent);
				}
				else{
					Intent intent = new Intent(arg0.getContext(), PersonInDeptAct.class);
					intent.putExtra("deptID", deptID);
					intent.putExtra("preActivityName", preActivityName);
					arg0.getContext().startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Called again after each refresh, so it re-finds the views and replaces the adapter with one
	 * built from fresh data.
	 */
	private void init() {

		searchEdit = (TextView) findViewById(R.id.tv_search);
		searchEdit.setOnClickListener(this);
		exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
		
		exList.setHeaderView(getLayoutInflater().inflate(R.layout.p_group_header, exList, false));
	
		initData();

		ManagementAdapter adapter = new ManagementAdapter(this,     // context
				exList,       // 界面
				groupList,    // 组的信息
				childUser,    // 子类信息
				preActivityName);

		exList.setAdapter(adapter);
		exList.setVisibility(View.VISIBLE);
		//获取当前用户的部门信息
		String USER_PORT_ID = StaticParam.PORT_ID.split("@@")[0];
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		String dept = dbh.queryDeptName(db, USER_PORT_ID);		
		// Falls back to StaticParam.deptName when the database holds no name for this user.
		if(dept==null || dept.equals("")){
			_deptName = StaticParam.deptName;
		}else{
			_deptName = dept;
		}		
		// This local shadows the field, and only a checked value is copied into this.deptID.
		String deptID = dbh.queryDeptID(db, USER_PORT_ID);
		// An all-digit ID such as "42" is kept only if querydeptID finds it. A non-numeric one
		// such as "A1", or an empty one, falls straight back to StaticParam.depid.
		if(deptID.matches("[0-9]+")){
			//如果为数字的话，则判断部门ID是否存在
			String id = dbh.querydeptID(db, deptID);
			if (id==null || id.equals(""))
				this.deptID = StaticParam.depid;
			else
				this.deptID = deptID;
		}else{
			this.deptID = StaticParam.depid;
		}
		
		db.close();
		TextView tv_otherdept = (TextView)findViewById(R.id.childto);
		tv_otherdept.setText(_deptName);
	}

	/**
	 * Sends the same mSyncData request as PersonMainActivity with MEID, IMSI and certificate. It
	 * returns the string response, or null after logging any failure.
	 */
	public String GetSyncData(){
		String result = null;
		SoapObject request = new SoapObject(SoapParam.targetNS, "mSyncData");
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		try {
			transport.call(SoapParam.targetNS + "mSyncData", envelope);
			if(envelope.getResponse()!=null)
				result = (String) envelope.getResponse();
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return result;
	}

}
