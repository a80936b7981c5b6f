/*
 * Main screen of the file module, where three tappable rows and a search button start other
 * screens. The first two rows open DocSearchResultTabWidget with empty number, title and
 * department, a date range from six months before today up to today, and docYfYs set to 2 and 1
 * respectively. The third row and the search button both open FileActivity. The activity registers
 * with ExitApplication, hides the refresh button and finishes on back.
 */
package com.zenvilix.byoa.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.document.DocSearchResultTabWidget;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.MyTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**  
* 类描述：文件模块主界面
*/
public class FileMainActivity extends Activity {
	private RelativeLayout rl_1,rl_2,rl_3;
	private Context mContext;
	private Button btn_search;
	private ImageButton mIB;
	public static FileMainActivity instance = null;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		instance = this;	
		ExitApplication.getInstance().addActivity(this);  //添加到销毁列表
		setContentView(R.layout.activity_filemain);		
		mContext = this;

		TextView title = ((TextView) findViewById(R.id.top_title));
		title.setText("文件库");
		// 屏幕返回
		ImageButton mBack = (ImageButton) findViewById(R.id.back_btn);
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FileMainActivity.this.finish();	
			}
		});
		// 刷新隐藏
		ImageButton mRefresh = (ImageButton) findViewById(R.id.top_nav_ib_refresh);
		mRefresh.setVisibility(View.INVISIBLE);	
		
		initView();
	}

	private void initView() {
		
		rl_1 = (RelativeLayout)findViewById(R.id.rl_1);
		rl_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only difference from the second row's intent is docYfYs. Both dates are
				// computed at click time, so the range always ends on the current day.
				Intent intent = new Intent();
    			intent.setClass(mContext, DocSearchResultTabWidget.class);
    	    	intent.putExtra("no", "");
            	intent.putExtra("title", "");
                intent.putExtra("pubDateStart", getDate());
                intent.putExtra("pubDateEnd", MyTime.getCurrentDate());
            	intent.putExtra("pubDept", "");
            	intent.putExtra("docYfYs", 2);
    	    	startActivity(intent);
			}
		});
		
		rl_2 = (RelativeLayout)findViewById(R.id.rl_2);
		rl_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
    			intent.setClass(mContext, DocSearchResultTabWidget.class);
    	    	intent.putExtra("no", "");
            	intent.putExtra("title", "");
                intent.putExtra("pubDateStart", getDate());
                intent.putExtra("pubDateEnd", MyTime.getCurrentDate());
            	intent.putExtra("pubDept", "");
            	intent.putExtra("docYfYs", 1);
    	    	startActivity(intent);
			}
		});
		
		rl_3 = (RelativeLayout)findViewById(R.id.rl_3);
		rl_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(mContext, FileActivity.class));
			}
		});
		
		btn_search = (Button)findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FileActivity.class));
			}
		});
		
	}
	
	// 当前日期往前推六个月
	private String getDate() {
		// Reads today's date as year-month-day text from MyTime, splits it on "-", loads the three
		// numbers into a Calendar and steps back six months. For example, day 15 of month 3
		// becomes day 15 of month 9 in the previous year.
		String bt = MyTime.getCurrentDate();
		String[] btStr = bt.split("-");
		// 获取当前时间
		Calendar calendar = Calendar.getInstance();
	    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	    // Only year, month and day are set; the current time of day stays in the Calendar and is
	    // dropped by the formatter.
	    calendar.set(Calendar.YEAR, Integer.valueOf(btStr[0]));
	    // Calendar.MONTH 从 0 开始
	    calendar.set(Calendar.MONTH, Integer.valueOf(btStr[1]) - 1);
	    calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(btStr[2]));
	    // Calendar.add keeps the day within the target month, so day 31 of month 8 becomes the
	    // last day of month 2, the 28th or 29th.
	    calendar.add(Calendar.MONTH, -6);
	    return dateFormat2.format(calendar.getTime()).toString();		
	}
}
