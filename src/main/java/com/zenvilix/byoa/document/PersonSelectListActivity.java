/*
 * Lets the user pick people from a checkable list and returns the picks to the calling activity.
 * onCreate wires the adapter and buttons, then starts DateWaitTask. That task fetches the user ID
 * over SOAP through GetPersonID and reads the matching PersonDao rows from the local database. On
 * the UI thread it swaps them into listItem. Clicks flip each row's CHECK flag; confirm returns
 * the checked UIDs and names as comma-joined extras.
 */
package com.zenvilix.byoa.document;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PersonSelectListActivity extends BaseGustureActivity {
	private ListView list;
	/**
	 * Rows the adapter shows; each map holds CHECK (Boolean), ItemPersonName and UID. Only changed
	 * on the UI thread, each change followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<?, ?> selectUser = new HashMap<Object, Object>();

	private SimpleAdapter listItemAdapter;
	private Button confirm;
	private Button cancel;
	private Button selectall;
	private Button selectallnot;
	
	private ProgressBar progress;
	/**
	 * Sends MEID, IMSI and certificate from StaticParam to the SOAP method mGetUserID and returns
	 * the reply String. It returns null when the reply is null or when any exception is thrown and
	 * logged. It does network I/O, so it is called from doInBackground rather than the UI thread.
	 */
	public String GetPersonID() {
		SoapObject rpc = new SoapObject(SoapParam.targetNS, "mGetUserID");
		rpc.addProperty("meid",StaticParam.MEID);
		rpc.addProperty("imsi",StaticParam.IMSI); 
		rpc.addProperty("cert",StaticParam.CERT_DATA);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);
		try {
			// 调用webservice
			transport.call(SoapParam.targetNS + "mGetUserID", envelope);
			Object sod =  envelope.getResponse();
			String re =null;
			if(null!=sod){//如果获取到数据，为String类型 
				 // A reply that is not a String fails this cast; the catch below logs it and the
				 // method returns null.
				 re = (String) envelope.getResponse();
			}
			if (re != null) {
				return re.toString();
			}
		}catch(SocketTimeoutException e){
			Log.e(this.toString(), e.toString());
		}
		 catch (Exception e) {
			 Log.e(this.toString(), e.toString());
		}
		return null;
	}
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.doc_person_select_list);
		
		list = (ListView) findViewById(R.id.listview);
		progress = (ProgressBar) findViewById(R.id.progress);
		getIntent().getStringExtra("where");
		
		// Binds ItemPersonName to the name view and the CHECK Boolean to the check view, which
		// SimpleAdapter sets checked when that view is Checkable.
		listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.doc_person_select_item, new String[] {
						"ItemPersonName", "CHECK" },
				new int[] { R.id.ItemName, R.id.ItemCheck });
		// 添加并且显示
		list.setAdapter(listItemAdapter);
		// 添加点击
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row is built with CHECK set, so this cast never sees null; position
				// indexes listItem directly because the adapter is backed by it.
				Boolean value = (Boolean) listItem.get(position).get("CHECK");
				listItem.get(position).put("CHECK", !value);
				listItemAdapter.notifyDataSetChanged();
			}
		});
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: checked rows with UID 7 and 9 and names A and C give ",7,9" and ",A,C",
				// trimmed to "7,9" and "A,C". With nothing checked both extras are empty strings.
				String da = "";
				String na = "";
				for (int i = 0; i < listItem.size(); i++) {
					if ((Boolean) listItem.get(i).get("CHECK")) {
						da += "," + listItem.get(i).get("UID");
						na += "," + listItem.get(i).get("ItemPersonName");
					}
				}
				// da and na each gain one item per checked row, so they are empty or non-empty
				// together and both can drop their leading comma.
				if (!da.equals("")) {
					da = da.substring(1);
					na = na.substring(1);
				}
				Intent intent = new Intent();
				intent.putExtra("UIDS", da);
				intent.putExtra("NAMES", na);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are returned.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		selectall = (Button) findViewById(R.id.selectall);
		selectallnot = (Button) findViewById(R.id.selectallnot);
		selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(int i=0;i<listItem.size();i++){
					listItem.get(i).put("CHECK", true);
				}
				listItemAdapter.notifyDataSetChanged();

			}
		});
		// 反选
		selectallnot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(int i=0;i<listItem.size();i++){
					Boolean value = (Boolean) listItem.get(i).get("CHECK");
					listItem.get(i).put("CHECK", !value);
				}
				listItemAdapter.notifyDataSetChanged();

			}
		});

		new DateWaitTask().execute();

	}

	private class DateWaitTask extends AsyncTask<Object, Integer, Integer> {
		/**
		 * Filled on the background thread and kept apart from listItem, which the adapter reads on
		 * the UI thread; onPostExecute copies it over.
		 */
		private ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected Integer doInBackground(Object... arg0) {
			String pID = GetPersonID();
			List<PersonDao> value = new ArrayList<PersonDao>();
			// The database is queried only for a non-null ID above 0; otherwise value stays empty
			// and the list ends up empty.
			if (pID != null && Integer.parseInt(pID) > 0) {
				DatabaseHelper dbHelper = new DatabaseHelper(
						PersonSelectListActivity.this);
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				value = dbHelper.queryPersonByUID(db, pID);
				db.close();
			}
			for (int i = 0; i < value.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("CHECK", false);
				map.put("ItemPersonName",value.get(i).getUserName());
				map.put("UID", value.get(i).getpID());
				
				rows.add(map);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			progress.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// Replaces whatever listItem held with the loaded rows, then redraws; with no rows the
			// list shows empty.
			listItem.clear();
			listItem.addAll(rows);
			listItemAdapter.notifyDataSetChanged();
		}

	}


}
