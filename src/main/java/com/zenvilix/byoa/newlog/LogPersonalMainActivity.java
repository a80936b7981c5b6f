/*
 * Hosts four log views (daily list, weekly plan, unit weekly summary, monthly plan) as tabs whose
 * content is a separate activity each. Tapping the title opens a dropdown whose entries call
 * OnclickTestListener to rename the title and select a tab, and the date button opens a picker
 * that writes the chosen year and month into the static fields of LogStaticParam, which the tab
 * activities read when loading. After a date is picked the current tab is left and selected again,
 * so a tab activity such as the monthly one, which reloads on every resume after its first,
 * fetches data for the new month. The static instance field exposes the live activity to other
 * code while it exists.
 */
package com.zenvilix.byoa.newlog;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.view.DoubleDatePickerDialog;
import com.zenvilix.byoa.view.PersonPopupWindow;

@SuppressLint("NewApi")
public class LogPersonalMainActivity extends TabActivity implements PopupWindow.OnDismissListener{
	private TabHost tabHost;
	
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to the activity being
	 * destroyed, so an older instance's teardown cannot wipe a newer one.
	 */
	public static LogPersonalMainActivity instance = null;
	
	private ImageButton back_btn;
	private TextView top_title;
	private ImageButton ib_add;
	private ImageButton ib_date;
	
	private static final int DATE_START = 1;
	/**下拉框**/
	private PersonPopupWindow lPopupWindow = null;
	
	/**
	 * Mirrors LogStaticParam.LOG_YEAR and LOG_MONTH at creation, with day fixed to 1.
	 */
	int year,month,day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        setContentView(R.layout.log_person);
        // Runs before initTabWidget so LOG_P_TIME already holds the month when the first tab
        // activity starts loading.
        setDate();
        initView();
        initTabWidget();
        
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void setDate() {
		year = LogStaticParam.LOG_YEAR;  
        month = LogStaticParam.LOG_MONTH;  
        day = 1;  
        // Produces a "year-MM" string with the month zero-padded, e.g. month 3 gives "-03" and
        // month 11 gives "-11".
        LogStaticParam.LOG_P_TIME = String.valueOf(year)+"-"+(month<10?"0"+month:month);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		// The popup is created once here and reused by OnPopwindow; this activity is registered as
		// its dismiss listener, but onDismiss does nothing.
		lPopupWindow = new PersonPopupWindow(this);
		lPopupWindow.setOnDismissListener(this);
		
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OnPopwindow();
			}
		});
		top_title.setText("工作日志");
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		ib_date = (ImageButton) findViewById(R.id.ib_date);
		ib_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog is opened on LOG_MONTH - 1 because the picker counts months from 0,
				// while LogStaticParam stores them from 1.
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(LogPersonalMainActivity.this, 0, new DoubleDatePickerDialog.OnDateSetListener() {         
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                    	// The picker's month is zero-based, so 1 is added before padding: picker
                    	// month 0 yields "-01", and picker month 9 yields "-10".
                    	LogStaticParam.LOG_P_TIME = String.valueOf(startYear)+"-"+((startMonthOfYear+1)<10?"0"+(startMonthOfYear+1):(startMonthOfYear+1));
                    	System.out.println("选择时间:"+LogStaticParam.LOG_P_TIME); 
                    	LogStaticParam.LOG_YEAR = startYear;
                    	LogStaticParam.LOG_MONTH = startMonthOfYear + 1;
                    	year = startYear;
                    	month = startMonthOfYear;
                    	// switch away and back so the current tab reloads with the new date
                    	String tabTag = tabHost.getCurrentTabTag();
                    	// Any tab other than "0" steps aside to "0" and "0" steps aside to "1", so
                    	// the intermediate tab always differs from the current one; a tag outside
                    	// "0" to "3" gets no switch and the final call below reselects the same
                    	// tab.
                    	if(tabTag.equals("0")){
                    		tabHost.setCurrentTabByTag("1");
                    	}else if(tabTag.equals("1")){
                    		tabHost.setCurrentTabByTag("0");
                    	}else if(tabTag.equals("2")){
                    		tabHost.setCurrentTabByTag("0");
                    	}else if(tabTag.equals("3")){
                    		tabHost.setCurrentTabByTag("0");
                    	}
                    	tabHost.setCurrentTabByTag(tabTag);
                    }             
                }, LogStaticParam.LOG_YEAR,LogStaticParam.LOG_MONTH - 1,10,false);
				
				dialog.show();
				
			}
		});
	}
	
	
	/**
	 * The order of the setIndicator calls fixes the tab tags: list is "0", weekly plan "1", weekly
	 * summary "2" and monthly plan "3", matching the tags used by the dropdown handlers and the
	 * date-picker reload.
	 */
	private void initTabWidget() {
		
		Intent intent1 = new Intent();
		intent1.setClass(this, LogPersonalListActivity.class);
		
		Intent intent2 = new Intent();
		intent2.setClass(this, LogPersonalWeekActivity.class);
		
		Intent intent3 = new Intent();
		intent3.setClass(this, LogPersonalWeekSuActivity.class);
		
		Intent intent4 = new Intent();
		intent4.setClass(this, LogPersonalMonthActivity.class);
		
		tabHost = getTabHost();
		
		setIndicator(0,intent1);
		setIndicator(1,intent2);
		setIndicator(2,intent3);
		setIndicator(3,intent4); 
		
		tabHost.setCurrentTabByTag("0");
		
	}
	
	private void setIndicator(int i,Intent intent){
		// Each tab gets its own freshly inflated indicator view, because a view can only have one
		// parent.
		View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.documentinfo, null);
		// The tab tag is the index as a string, which is what every setCurrentTabByTag call in
		// this class relies on.
		TabHost.TabSpec tabSpe=tabHost.newTabSpec(String.valueOf(i)).setIndicator(indicator).setContent(intent);
		tabHost.addTab(tabSpe);
	}
	
	/**
	 * Shows the shared dropdown directly under the title view with the preview animation; nothing
	 * happens if the popup was never created.
	 */
	private void OnPopwindow(){
		if(lPopupWindow != null){
			 int[] location = new int[2];
			 View v = findViewById(R.id.top_title);
			 if (v != null) v.getLocationOnScreen(location);
			 lPopupWindow.setAnimationStyle(R.style.AnimationPreview);
			 lPopupWindow.showAsDropDown(v,0, 0);
		}
   }
	
	/**
	 * Each of the four dropdown row ids sets the title text and selects the tab with the matching
	 * tag; any other view id changes nothing but still dismisses the popup.
	 */
	public void OnclickTestListener(View view){
		switch(view.getId())
		{
			case R.id.ll_r:top_title.setText("工作日志");
							 tabHost.setCurrentTabByTag("0");
					break;
			case R.id.ll_z:top_title.setText("周计划");
							 tabHost.setCurrentTabByTag("1");
					break;
			case R.id.ll_y:top_title.setText("单位周总结");
							 tabHost.setCurrentTabByTag("2");
					break;
			case R.id.ll_m:top_title.setText("月计划");
							 tabHost.setCurrentTabByTag("3");
					break;
		}
		if(lPopupWindow != null){
		   lPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		
	}
	
	/**
	 * 弹出下拉框
	 */
	private void showPopupWindow(){
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.person_popwindow, null);
		// The last constructor argument makes the popup focusable so it takes key and touch focus
		// while shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Together with setOutsideTouchable, giving the window a background lets a touch outside
		// it dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		//设置显示的位置
		View v_base = findViewById(R.id.top_title);
		final  int[]  screen_pos =  new  int [ 2 ];
		v_base.getLocationOnScreen(screen_pos);
		Rect anchor_rect = new Rect(screen_pos[0], screen_pos[1], screen_pos[0] + v_base.getWidth(), screen_pos[1] + v_base.getHeight());
		// Measured up front so its width and height are known before it is placed.
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        WindowManager wm =  this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();
        // Centres the popup horizontally on the screen, e.g. a 1080-pixel-wide display and a
        // 400-pixel popup give offsetX = (1080 - 400) / 2 = 340.
        int offsetX = (width - contentViewWidth) / 2;
        
    	// Places the popup's top at the title's vertical centre, e.g. an anchor with top 100 and
    	// height 80 has bottom 180, so position_y = 180 - 40 = 140.
    	int  position_y = anchor_rect.bottom - anchor_rect.height()/2;
        popupWindow.showAtLocation(v_base, Gravity.NO_GRAVITY, offsetX,position_y);
		
        //单击事件
        LinearLayout ll_r = (LinearLayout) contentView.findViewById(R.id.ll_r);
        // These four listeners repeat the tab switching of OnclickTestListener for this separately
        // built popup, closing it after each choice.
        ll_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				top_title.setText("工作日志");
				tabHost.setCurrentTabByTag("0");
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
        
        LinearLayout ll_z = (LinearLayout) contentView.findViewById(R.id.ll_z);
        ll_z.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				top_title.setText("周计划");
				tabHost.setCurrentTabByTag("1");
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
        
        LinearLayout ll_y = (LinearLayout) contentView.findViewById(R.id.ll_y);
        ll_y.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				top_title.setText("单位周总结");
				tabHost.setCurrentTabByTag("2");
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
        
        LinearLayout ll_m = (LinearLayout) contentView.findViewById(R.id.ll_m);
        ll_m.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				top_title.setText("月计划");
				tabHost.setCurrentTabByTag("3");
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
	}

}
