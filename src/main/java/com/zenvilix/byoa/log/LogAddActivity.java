/*
 * Lets the user write a daily log entry for today, yesterday or the day before and send it to a
 * server. The submit button reads the text, opens a progress dialog that cannot be cancelled and
 * starts a worker thread. That thread puts the text in either the morning or the afternoon field,
 * chosen by the toggle button's label, and turns the spinner's label into a yyyy-MM-dd date
 * through getDate. It stores the reply in jsonResult and posts message 1 to handler, which on the
 * main thread closes the dialog and shows an alert picked by the reply's errorCode.
 */
package com.zenvilix.byoa.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.R;
import com.zenvilix.common.StaticParam;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAddActivity extends Activity {
	public static final int CAMERA_RESULT = 8888;
	private static final int SHOW_DATAPICK = 0;
	private Button pd; 
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView tv1;
	public static final String TAG = "xx"; 
	private EditText et;
	private ImageView imageView;
	/**
	 * Set only in onActivityResult, from the returned intent's extra.
	 */
	private String picPath = null;
	/**
	 * Written by the worker thread in submit and read by handler only after that thread posts its
	 * message, so the handler sees the finished reply.
	 */
	private JSONObject jsonResult;
	/**
	 * The trimmed log text, captured on the UI thread before submit starts; amContent and
	 * pmContent are derived from it in the worker.
	 */
	private String content;
	private String amContent;
	private String pmContent;
	private Dialog progressDialog;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes for every reply, including a null jsonResult or
			// an unlisted errorCode, which show no alert at all.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					if (jsonResult!=null&&jsonResult.getInt("errorCode") == 0) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								LogAddActivity.this).setTitle("提示").setMessage(
								"添加成功").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The flag is set only on this success path, just before
										// the activity closes.
										StaticParam.LOG_FLAG=1;
										finish();
										
									}
								}).show();
					}else if(jsonResult!=null&&jsonResult.getInt("errorCode") == 1202){
						String errorcode=jsonResult.getString("errorDesc");
						AlertDialog alertDialog = new AlertDialog.Builder(
								LogAddActivity.this)
								.setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					}else if(jsonResult!=null&&jsonResult.getInt("errorCode") == 1203){
						String errorcode=jsonResult.getString("errorDesc");
						AlertDialog alertDialog = new AlertDialog.Builder(
								LogAddActivity.this)
								.setTitle("提示")
								.setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					}else if(jsonResult!=null&&jsonResult.getInt("errorCode") == 1204){
						String errorcode=jsonResult.getString("errorDesc");
						AlertDialog alertDialog = new AlertDialog.Builder(
								LogAddActivity.this)
						.setTitle("提示")
						.setMessage(errorcode)
						.setPositiveButton("确定", null).show();
					}else if(jsonResult!=null&&jsonResult.getInt("errorCode") == 1201){
						String errorcode=jsonResult.getString("errorDesc");
						AlertDialog alertDialog = new AlertDialog.Builder(
								LogAddActivity.this)
						.setTitle("提示")
						.setMessage(errorcode)
						.setPositiveButton("确定", null).show();
					} 
				}catch (JSONException e) {
					// A reply lacking errorCode or errorDesc lands here; the dialog is already
					// closed and no alert appears.
					e.printStackTrace();
				}
			}
		}
	};
	public static final int TO_SELECT_PHOTO = 3;
	private Spinner spinner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_add);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ImageButton itn = (ImageButton) findViewById(R.id.back_btn);
        tv1 = (TextView) findViewById(R.id.top_title);
        tv1.setText( "添加日志");
        TextView ls = (TextView) findViewById(R.id.logadd_submit);
        itn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				LogAddActivity.this.finish();
				
			}
		});
        
        pd = (Button)findViewById(R.id.pickdate);  
        // Toggles between morning and afternoon
        pd.setOnClickListener(new View.OnClickListener() {  
              
            public void onClick(View arg0) {   
            	// The button's own label is the morning/afternoon state; submit reads it again to
            	// decide which field gets the text.
            	if(pd.getText().equals("上午")){
            		pd.setText("下午");
            	}else {
            		pd.setText("上午");
				}
                 
            }  
        });  
        
        et = (EditText) findViewById(R.id.showdate);
        
        ls.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				EditText	edit=(EditText )findViewById(R.id.log_info);
				content=edit.getText().toString().trim();
				// trim never returns null, so the length test is what blocks an empty or
				// whitespace-only entry.
				if(content != null && content.length()!=0){
					// showDialog must run before submit, because both the handler and the worker's
					// catch block dismiss progressDialog.
					showDialog();
					submit();
				}else{
					Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
				}
				
			}
        });
        spinner=(Spinner)findViewById(R.id.spinner);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);
        // Item order fixes the indexes: 0 is the day before yesterday, 1 yesterday, 2 today, so
        // setSelection(2) defaults to today.
        adapter.add("前天");
        adapter.add("昨天");
        adapter.add("今天");
        spinner.setAdapter(adapter);
        spinner.setSelection(2);
    }
    
    
	public void submit() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject p = new JSONObject();
					// Exactly one field carries the text and the other is sent as an empty string.
					if(pd.getText().equals("上午")){
						amContent=content;
						pmContent="";
					}else {
						amContent="";
						pmContent=content;
					}
					p.put("amContent", amContent);
					p.put("pmContent", pmContent);
					// Example: with the spinner on yesterday, getDate calls setDateTime(-1) and
					// sends the date one day before now as yyyy-MM-dd.
					p.put("add_day",
							getDate(spinner.getSelectedItem().toString()));
					Log.e("选择日期", getDate(spinner.getSelectedItem().toString()));
					jsonResult = PublicMethodDao
							.getData("mInsertDaily", p);
					// Message 1 is posted even if jsonResult is null; the handler then only closes
					// the dialog.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Shifts the current time by add days through GregorianCalendar, which rolls months and years
	 * over; for example, add = -1 on the first of a month gives the last day of the previous
	 * month.
	 */
	private String setDateTime(int add) {
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DATE, add);
		date = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	
	
	/**
	 * Gives the same result as setDateTime(0).
	 */
	private String setDateTime1() {
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		date = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	/**
	 * Gives the same result as setDateTime(-1).
	 */
	private String setDateTime2() {
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DATE, -1);
		date = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	/**
	 * Gives the same result as setDateTime(-2).
	 */
	private String setDateTime3() {
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.add(Calendar.DATE, -2);
		date = c.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}
	
	/**
	 * Maps the three spinner labels to offsets 0, -1 and -2; any other label returns an empty
	 * string.
	 */
	private String getDate(String str) {
		String end = "";
		if (str.equals("今天")) {
			end = setDateTime(0);
		} else if (str.equals("昨天")) {
			end = setDateTime(-1);
		} else if (str.equals("前天")) {
			end = setDateTime(-2);
		}
		return end;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo path comes from the "photo_path" extra.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			picPath = data.getStringExtra("photo_path");
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			imageView.setImageBitmap(bm);
			imageView.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds a new dialog on each call and replaces the field, so the handler and the worker
	 * dismiss the one opened by the latest submit.
	 */
	private void showDialog(){
		progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   提交中    ");
		progressDialog.show();
	}
}
