/*
 * Hosts the document-handling screen as a TabHost whose tabs each run DocTabWidget. Tag "0" is
 * pending receipt and "1" is handled; "2", received, is added only for the document clerk role.
 * onCreate builds the tabs, sets the title and wires the back, refresh and search controls.
 * Refresh and search both act on the current tab tag. The static instance holds the most recently
 * created DocActivity so the back button can finish it.
 */
package com.zenvilix.byoa.document;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.StaticParam;

/****************************************************************
* 公文处理  框架                                
***************************************************************/
@SuppressWarnings("deprecation")
public class DocActivity extends TabActivity implements android.view.View.OnClickListener {
	/**
	 * Set in onCreate and used by the back button to finish the screen.
	 */
	public static DocActivity instance = null;
	
	/**
	 * Tab labels only. Each tab's tag is its numeric index, not this text.
	 */
	private static final String UNREAD = "待 收";
    private static final String READED = "已 办";
    private static final String UNTURN  = "已 收";
    
    ImageButton mIB;
    TextView mTV;
    private TextView tv_search;//搜索

    /** Called when the activity is first created. */
    /************************************************************************************
                                                           * title: 公文处理
                                                           * 整体结构放在TabHost中
                                                           ***********************************************************************************/
  @Override
  public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   instance = this;
	   ExitApplication.getInstance().addActivity(this);//添加当前Activity到ExitApplication集合中(便于退出程序)
	   setContentView(R.layout.doc_tabhost);
	   
	   initTabWidget();    
		
		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText("公文处理");
		
		//返回
		ImageButton ib_back = (ImageButton) findViewById(R.id.back_btn);
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocActivity.instance.finish();
			}
		});
		//刷新：先切到另一个标签再切回当前标签
		TextView refresh = (TextView) findViewById(R.id.tv_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TabHost ignores a request for the tab already shown. The code therefore detours
				// through tag "0", or "1" when already on "0", and then back, so the original tab
				// is selected again.
				String key = tabHost.getCurrentTabTag();
				if(key.equals("0"))
					tabHost.setCurrentTabByTag("1");
				else
					tabHost.setCurrentTabByTag("0");
				
				tabHost.setCurrentTabByTag(key);
			}
		});
		
		//进入搜索
		tv_search  = (TextView) findViewById(R.id.tv_search);
		// The activity itself handles this click in onClick below, which switches on the view ID.
		tv_search.setOnClickListener((android.view.View.OnClickListener)this);
	}
  
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_search://搜索
			
			Intent searchIntent = new Intent(DocActivity.this,DocListSearch.class);
			Bundle extras=new Bundle();
			// The search screen receives the current tab tag, for example "1" on the handled tab,
			// as the currentTabTag extra.
			extras.putString("currentTabTag", tabHost.getCurrentTabTag());
			searchIntent.putExtras(extras);//Intent传参
			startActivity(searchIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}
       
  
  TabHost tabHost;

  private void initTabWidget(){
	  tabHost = getTabHost();
	  setIndicator(R.drawable.bar_document_unread, 0 ,UNREAD, new Intent(this,DocTabWidget.class));
	  setIndicator(R.drawable.bar_document_readed, 1 ,READED, new Intent(this,DocTabWidget.class));	  
	  // PORT_ID has the form department@@role. The third tab appears only when the part after "@@"
	  // equals the clerk role string, and an empty PORT_ID skips the check.
	  if(!StaticParam.PORT_ID.equals("")){
		  if(StaticParam.PORT_ID.split("@@")[1].equals("公文收发员"))
			  setIndicator(R.drawable.bar_document_unturn, 2 ,UNTURN, new Intent(this,DocTabWidget.class));
	  }
	  tabHost.setCurrentTabByTag("0");//TabHost以什么样的样式页面显示属性！如果不设置，默认是第一个
	 }
  
    //自定义TabWidget
	private void setIndicator(final int imageRessource,int index,final String title,Intent intent) { 
        //自定义Indicator
        TabHost.TabSpec tab;
        // Each tab gets a custom indicator inflated from bar_tab_widget with its icon and label.
        // The numeric index becomes the tab tag, so tags run "0", "1", "2" in the order the tabs
        // are added.
        View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.bar_tab_widget, null);
        ((ImageView) indicator.findViewById(R.id.bar_iv)).setImageResource(imageRessource);
        ((TextView)indicator.findViewById(R.id.bar_tv)).setText(title);
        String index_str = String.valueOf(index);
        tab = tabHost.newTabSpec(index_str).setIndicator(indicator).setContent(intent);
        tabHost.addTab(tab);
    }
  
}
