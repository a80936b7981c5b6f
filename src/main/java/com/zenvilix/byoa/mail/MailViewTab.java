/*
 * Shows the details tab of a mail from its intent extras: a trimmed title, a sender and time line,
 * and a body that CommFunc.parseHtml turns from HTML into text for MyView. A touch listener on the
 * scroll view posts a runnable that logs the body's measured height, the scroll offset and
 * scrollHeight. super.onCreate runs last, after the layout is in place.
 */
package com.zenvilix.byoa.mail;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.common.CommFunc;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.custom.MyView;

public class MailViewTab extends BaseGustureActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitApplication.getInstance().addActivity(this);

		// Expects the title, fjrName, pubTime and content extras, which MailView copies into this
		// tab's intent; title must not be null because it is trimmed.
		Bundle bundle = getIntent().getExtras();
		String titleStr = bundle.getString("title");
		String fjrName = bundle.getString("fjrName");
		String pubTime = bundle.getString("pubTime");
		String content = bundle.getString("content");
		
		this.setContentView(R.layout.mail_view);
		
		//标题
		TextView tvMailTitle = (TextView) this.findViewById(R.id.mail_title);
		tvMailTitle.setText(titleStr.trim());
		
		//发件人 发布时间
		TextView tvMailSenderAndTime = (TextView) this.findViewById(R.id.mail_sender_time);
		tvMailSenderAndTime.setText("发件人："+fjrName+"  发布时间："+pubTime);
				
		MyView myContent = (MyView) this.findViewById(R.id.mail_myview_body);
		myContent.setText(CommFunc.parseHtml(content));
				
		final ScrollView sv = (ScrollView) this.findViewById(R.id.sv_bodyView);
		// Views are not laid out yet in onCreate, so this reads 0, and nothing updates it later.
		scrollHeight = sv.getHeight();
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 // Posting defers the reads until after the current touch event has been handled,
				 // so the logged scroll offset includes its effect.
				 new Handler().post(new Runnable() {
					  
					   @Override
					   public void run() {
					       MyView bv= (MyView)findViewById(R.id.mail_myview_body);
					       if(sv!=null)
					       {
					    	   Log.e("---------", "bodyHeight="+bv.getMeasuredHeight()+",sv.getScrollY()="+sv.getScrollY()+",scrollHeight="+scrollHeight);
					       }
					      }
					 });
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
				return false;
			}
			
		});
		
		super.onCreate(savedInstanceState);
	}
  
	int bodyHeight = 0;
	int scrollHeight = 0;
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
