/*
 * Shows one contact's details taken from the launching intent's extras. The name goes in the
 * header, ten phone and organisation fields become list rows, and two buttons either open a chat
 * with this contact or close the screen.
 */
package com.zenvilix.byoa.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.PersonInfoAdapter;
import com.zenvilix.byoa.msg.ChatActivity;
import com.zenvilix.byoa.view.ScrollListView;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends Activity {
	private TextView tv_name;
	private ImageButton ib_chat, back_btn;
	private ScrollListView sl_content;
	private PersonInfoAdapter mAdapter;
	private Context context;
	//用户信息，从bundle传递过来
	private String TelPhone, MobilePhone, UserName, pID, Mobile2, Dh1, Dh2, Dept, Fax, TelHome, Position, deptName, groupName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personinfo);
		context = this;
		// getExtras() returns null when the starting intent carried no extras, so the caller must
		// supply a bundle holding every key read below.
		Bundle bundle = getIntent().getExtras();
		//获取传递过来的参数
		TelPhone = bundle.getString("TelPhone");
		MobilePhone = bundle.getString("MobilePhone");
		UserName = bundle.getString("UserName");
		pID = bundle.getString("pID");
		Mobile2 = bundle.getString("Mobile2");
		Dh1 = bundle.getString("Dh1");
		Dh2 = bundle.getString("Dh2");
		Dept = bundle.getString("Dept");
		Fax = bundle.getString("Fax");
		TelHome= bundle.getString("TelHome");
		Position = bundle.getString("Position");
		deptName = bundle.getString("deptName");
		groupName = bundle.getString("groupName");
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(UserName);
		ib_chat = (ImageButton) findViewById(R.id.ib_chat);
		// The chat screen is keyed by pID and titled with the name, both taken from the same
		// bundle.
		ib_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//传递联系人pID给聊天界面，以便聊天界面接收消息
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("pID", pID);
				intent.putExtra("name", UserName);
				startActivity(intent);

			}
		});
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonInfoActivity.this.finish();
			}
		});
		sl_content = (ScrollListView) findViewById(R.id.sl_content);
		List<String> mList = new ArrayList<String>();
		// This order fixes the row order and must line up with StaticParam.person_info_title,
		// whose length bounds the loop. Index 8 is groupName.
		String [] list=new String[] {TelPhone, MobilePhone, Mobile2, Dh1, Dh2, Dept, Fax, deptName, groupName, Position};
		for(int i=0;i<StaticParam.person_info_title.length;i++){
			// isEmpty() needs a non-null string, so each of these extras must be present, even if
			// empty.
			if(list[i].isEmpty()){
				// 组名为空时显示空白，其余显示“号码为空”
				if(i==8)
					mList.add("");	
				else
					mList.add("(号码为空)");
			}
			else
				mList.add(list[i]);
		}
		// The adapter gets one string per title, so rows and titles stay paired by position.
		mAdapter = new PersonInfoAdapter(context, mList);
		sl_content.setAdapter(mAdapter);
	}
}
