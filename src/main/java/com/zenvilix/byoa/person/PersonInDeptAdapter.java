/*
 * Backs a list of the people in one department. Each row shows a person's name and position.
 * Tapping a row opens one of two screens. It opens PersonInDeptInfo with the person's numbers plus
 * the department's phone and fax, read from the local database. It opens ChatActivity instead when
 * the previous screen was given as "MsgActivity". The department name and previous-screen name
 * passed to the constructor stay fixed and steer every row's click. A separate popup builder lays
 * out five phone rows, each with dial, text-message and copy buttons, plus a chat button and the
 * person's name and numbers.
 */
package com.zenvilix.byoa.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.DatabaseHelper;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.DeptDao;
import com.zenvilix.byoa.entity.PersonDao;
import com.zenvilix.byoa.msg.ChatActivity;
import com.zenvilix.common.DensityUtil;

import java.util.List;

public class PersonInDeptAdapter extends BaseAdapter {
	private Context context;
	private List<PersonDao> personList;
	
	/**
	 * Key for the DeptDao and group-ID lookups made on each row click, and also sent on as the
	 * "deptName" extra.
	 */
	private String _deptName;
	/**
	 * Chooses the click behaviour. null opens the detail screen, "MsgActivity" opens chat, and any
	 * other value opens the detail screen with errors caught and shown in a dialog.
	 */
	private String preActivityName;
	
	/**
	 * The list is kept by reference, so getCount and getItem follow later changes to it. The
	 * ListView only redraws after notifyDataSetChanged is called.
	 */
	public PersonInDeptAdapter(Context context, List<PersonDao> personList,String preActivityname,String deptname) {
		this.context = context;
		this.personList = personList;
		this._deptName = deptname;
		this.preActivityName = preActivityname;
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The ID is the row position, so IDs shift when the list changes. For example, removing
		// the person at 0 gives the person formerly at 1 the ID 0.
		return position;
	}

	/**
	 * Builds and shows a popup anchored to view for one person. Its five phone rows map in order
	 * to telPhone, mobilePhone, mobile2, dh1 and dh2. Every button handler captures these final
	 * parameters, so each popup acts only on the numbers it was built with.
	 */
	private void initPopupWindow(final Context ctx, View view, int value,final String telPhone
			                                                      ,final String mobilePhone
			                                                      ,final String userName
			                                                      ,final String pId
			                                                      ,final String mobile2
			                                                      ,final String dh1
			                                                      ,final String dh2
			                                                      ,final String dh3){
		//初始化PopupWindow
		View v = LayoutInflater.from(ctx).inflate(R.layout.p_management_function, null);
		// Width fills the parent; height wraps the inflated layout.
		PopupWindow popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.p_background));  
		// With a background drawable set and outside touches allowed, tapping outside the popup
		// dismisses it. Focusable lets it take key events such as back.
		popupWindow.setOutsideTouchable(true);        
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);        
		popupWindow.update();
		popupWindow.setTouchable(true);        
		popupWindow.setFocusable(true);
		// A newly created popup is not yet showing, so this placement runs on each call.
		if(!popupWindow.isShowing()){        
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The anchor's on-screen Y, passed through DensityUtil.px2dip, is compared with 250.
			// For example, a converted Y of 300 places the popup above via showAtLocation, while
			// 100 drops it below the anchor with showAsDropDown.
			int currentYdip = DensityUtil.px2dip(context, location[1]);
			// 位置偏下时在上方弹出，否则在下方弹出
			if(currentYdip>250){
				popupWindow.showAtLocation(view,Gravity.TOP, location[0], location[1]-popupWindow.getHeight());
			}else{
				popupWindow.showAsDropDown(view,0,0);
			}

		}

		// One clipboard service handle is shared by all five copy buttons.
		final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		// Starts chat with the same "pID" and "name" extras that the MsgActivity branch of getView
		// sends.
		Button message_chat = (Button) v.findViewById(R.id.management_function_chat);
		message_chat.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(),ChatActivity.class);
			intent.putExtra("pID", pId);
			intent.putExtra("name", userName);
			v.getContext().startActivity(intent);
		
			
		}
		
		
		});
		
		//1.线条1：电话1 
				Button management_function_call_1 = (Button) v.findViewById(R.id.management_function_call_1);
				// ACTION_DIAL only opens the dialer with the number filled in. It places no call,
				// so no call permission is needed.
				management_function_call_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telPhone));
						ctx.startActivity(intent);
					}  


				});
				//短信
				Button management_function_msg_1 = (Button) v.findViewById(R.id.management_function_msg_1);
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
				management_function_msg_1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telPhone));
						ctx.startActivity(sendIntent);
					}

				});
				//复制
				Button copyMenu_1 = (Button) v.findViewById(R.id.management_function_copy_1);
				// Puts the number on the clipboard and confirms it with a short toast that echoes
				// the number.
				copyMenu_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clipboard.setText(telPhone.toString());
						Toast.makeText(context,telPhone+" 号码复制成功，请 [粘贴] 使用",Toast.LENGTH_SHORT).show();
					}
				});
				
				//2.线条2：电话2 
				Button management_function_call_2 = (Button) v.findViewById(R.id.management_function_call_2);
				// Second row repeats the dial, message and copy trio for mobilePhone.
				management_function_call_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobilePhone));
						ctx.startActivity(intent);
					}  


				});
				//短信
				Button management_function_msg_2 = (Button) v.findViewById(R.id.management_function_msg_2);
				management_function_msg_2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobilePhone));
						ctx.startActivity(sendIntent);
					}

				});
				//复制
				Button copyMenu_2 = (Button) v.findViewById(R.id.management_function_copy_2);
				copyMenu_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clipboard.setText(mobilePhone.toString());
						Toast.makeText(context,mobilePhone+" 号码复制成功，请 [粘贴] 使用",Toast.LENGTH_SHORT).show();
					}
				});
				
				
				
				//3.线条3：电话3 
				Button management_function_call_3 = (Button) v.findViewById(R.id.management_function_call_3);
				// Third row repeats the trio for mobile2.
				management_function_call_3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile2));
						ctx.startActivity(intent);
					}  


				});
				//短信
				Button management_function_msg_3 = (Button) v.findViewById(R.id.management_function_msg_3);
				management_function_msg_3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile2));
						ctx.startActivity(sendIntent);
					}

				});
				//复制
				Button copyMenu_3 = (Button) v.findViewById(R.id.management_function_copy_3);
				copyMenu_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clipboard.setText(mobile2.toString());
						Toast.makeText(context,mobile2+" 号码复制成功，请 [粘贴] 使用",Toast.LENGTH_SHORT).show();
					}
				});
				
				
				
				//4.线条4：电话4 
				Button management_function_call_4 = (Button) v.findViewById(R.id.management_function_call_4);
				// Fourth row repeats the trio for dh1.
				management_function_call_4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dh1));
						ctx.startActivity(intent);
					}  


				});
				//短信
				Button management_function_msg_4 = (Button) v.findViewById(R.id.management_function_msg_4);
				management_function_msg_4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dh1));
						ctx.startActivity(sendIntent);
					}

				});
				//复制
				Button copyMenu_4 = (Button) v.findViewById(R.id.management_function_copy_4);
				copyMenu_4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clipboard.setText(dh1.toString());
						Toast.makeText(context,dh1+" 号码复制成功，请 [粘贴] 使用",Toast.LENGTH_SHORT).show();
					}
				});
				
				
				
				//5.线条5：电话5 
				Button management_function_call_5 = (Button) v.findViewById(R.id.management_function_call_5);
				// Fifth row repeats the trio for dh2.
				management_function_call_5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dh2));
						ctx.startActivity(intent);
					}  


				});
				//短信
				Button management_function_msg_5 = (Button) v.findViewById(R.id.management_function_msg_5);
				management_function_msg_5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dh2));
						ctx.startActivity(sendIntent);
					}

				});
				//复制
				Button copyMenu_5 = (Button) v.findViewById(R.id.management_function_copy_5);
				copyMenu_5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clipboard.setText(dh2.toString());
						Toast.makeText(context,dh2+" 号码复制成功，请 [粘贴] 使用",Toast.LENGTH_SHORT).show();
					}
				});
				
				
				
				// 姓名以及电话
				TextView p_userName = (TextView) v.findViewById(R.id.p_userName);
				p_userName.setText(userName);
				
				TextView p_telPhone = (TextView) v.findViewById(R.id.p_telPhone);
				// An empty number shows the placeholder text instead, so a blank field is visibly
				// marked rather than left empty.
				if(telPhone.equals("")){
				    p_telPhone.setText("(号码为空)");
				}else{
				    p_telPhone.setText(telPhone);
				}
	
				TextView p_mobilePhone = (TextView) v.findViewById(R.id.p_mobilePhone);
				if(mobilePhone.equals("")){
				    p_mobilePhone.setText("(号码为空)");
				}else{
				    p_mobilePhone.setText(mobilePhone);
				}
				
				TextView p_mobile2 = (TextView) v.findViewById(R.id.p_mobile2);
				if(mobile2.equals("")){
				    p_mobile2.setText("(号码为空)");
				}else{
				    p_mobile2.setText(mobile2);
				}
				
				TextView p_dh1 = (TextView) v.findViewById(R.id.p_dh1);
				if(dh1.equals("")){
				    p_dh1.setText("(号码为空)");
				}else{
				    p_dh1.setText(dh1);
				}
				
				TextView p_dh2 = (TextView) v.findViewById(R.id.p_dh2);
				if(dh2.equals("")){
				    p_dh2.setText("(号码为空)");
				}else{
				    p_dh2.setText(dh2);
				}
				

	}


	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View convertView_person = LayoutInflater.from(context).inflate(R.layout.person_indept_item, null);
		final PersonDao person = (PersonDao) this.getItem(position);
		TextView p_child = (TextView) convertView_person.findViewById(R.id.childto);

		String p_childtext = person.getUserName();

		if (p_childtext.length() == 3){
			p_child.setText(person.getUserName());
		}else {
			p_child.setText(person.getUserName() + " ");
		}

		p_child.setText(person.getUserName());
		TextView p_position = (TextView) convertView_person.findViewById(R.id.person_indept_position);
		p_position.setText(person.getPosition());
		Button child_btn = (Button) convertView_person.findViewById(R.id.child_btn);
		
		RelativeLayout rl_item = (RelativeLayout) convertView_person.findViewById(R.id.rl_item);
		
		// The whole row area is the click target, not just child_btn.
		rl_item.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Detail-screen branch. It has no try/catch, so an exception from the database
				// calls propagates out of the click handler.
				if(preActivityName == null){
					DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					DeptDao deptDao = new DeptDao();
					// The returned DeptDao supplies the department's link phone and fax, sent
					// below as the "Dept" and "Fax" extras.
					deptDao = dbHelper.queryDeptLink(db, _deptName);

					int _groupid = dbHelper.queryGroupID(db,_deptName);

					Intent i = null;
						dbHelper.queryGroupName(db, _groupid);
						// The helper is closed before the activity starts, because every value the
						// intent needs has already been read.
						dbHelper.close();
						i = new Intent(context, PersonInDeptInfo.class);
						i.putExtra("TelPhone", person.getTelPhone());
						i.putExtra("MobilePhone",person.getMobilePhone());
						i.putExtra("UserName",person.getUserName());
						i.putExtra("pID",person.getpID());   
						i.putExtra("Mobile2",person.getMobile2());
						i.putExtra("Dh1",person.getDh1()); 
						i.putExtra("Dh2",person.getDh2());
						i.putExtra("Dept", deptDao.getLinkephone());
						i.putExtra("Fax", deptDao.getLinkfax());
						i.putExtra("TelHome",person.getTelHome()); 
						i.putExtra("Position",person.getPosition()); 
						i.putExtra("deptName",_deptName);
						// "bmks" and "groupName" are always sent as empty strings from this
						// adapter.
						i.putExtra("bmks","");
						i.putExtra("groupName",""); 
						context.startActivity(i);

				}else if("MsgActivity".equals(preActivityName)){
					// From the message screen, a tap opens chat with the person instead of the
					// detail screen.
					Intent intent = new Intent(context,ChatActivity.class);
					intent.putExtra("pID", person.getpID());
					intent.putExtra("name", person.getUserName());
					context.startActivity(intent);
				}else{
					DatabaseHelper dbHelper = null;
					// Same lookups and extras as the null branch, but errors are caught here.
					try{
						dbHelper = new DatabaseHelper(context.getApplicationContext());
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						DeptDao deptDao = new DeptDao();
						deptDao = dbHelper.queryDeptLink(db, _deptName);

						int _groupid = dbHelper.queryGroupID(db,_deptName);

						Intent i = null;
							dbHelper.queryGroupName(db, _groupid);
							i = new Intent(context, PersonInDeptInfo.class);
							i.putExtra("TelPhone", person.getTelPhone());
							i.putExtra("MobilePhone",person.getMobilePhone());
							i.putExtra("UserName",person.getUserName());
							i.putExtra("pID",person.getpID());   
							i.putExtra("Mobile2",person.getMobile2());
							i.putExtra("Dh1",person.getDh1()); 
							i.putExtra("Dh2",person.getDh2());
							i.putExtra("Dept", deptDao.getLinkephone());
							i.putExtra("Fax", deptDao.getLinkfax());
							i.putExtra("TelHome",person.getTelHome()); 
							i.putExtra("Position",person.getPosition()); 
							i.putExtra("deptName",_deptName);
							i.putExtra("bmks","");
							i.putExtra("groupName",""); 
							context.startActivity(i);
					}catch (Exception e) {
						// Shows the exception's toString in a dialog whose single button only
						// dismisses it, so the user stays on the list.
						new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(e.toString())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
					}finally{
						// Runs whether or not the lookups failed, closing the helper only if its
						// constructor succeeded.
						if(dbHelper != null) dbHelper.close();
					}
				}
			}
		});
		return convertView_person;
	}
}
