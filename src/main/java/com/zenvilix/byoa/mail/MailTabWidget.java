/*
 * Shows one tab's mail as an endlessly scrolling list, using the parent MailActivity's current tab
 * index as the mail status. onResume resets paging to rows starting at 1 in pages of 10,
 * increments loadGeneration, rebuilds the "loading" footer and clears the list. When the list is
 * scrolled to its end, loadingData starts a single background thread that requests the next row
 * range, parses it into perResult, advances sRow and posts message 1. The handler merges new
 * entries into mailEntityList and removes the footer after a short page. Every message carries the
 * generation current when its thread started, so results from before a reload are dropped and
 * loading restarts.
 */
package com.zenvilix.byoa.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilix.byoa.BaseGustureActivity;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.xml.GetMailXml;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MailTabWidget extends BaseGustureActivity {
	private LinearLayout mLoadLayout;
	private MailAdapter mListViewAdapter;
	ListView listView;
	List<MailEntity> perResult;
	TextView listViewNullText;
	
	/**
	 * Runs on the main thread and is the only place that changes mailEntityList after a reset.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Example: a thread starts under generation 1, then onResume raises it to 2 and resets
			// sRow. The thread's message carries 1, so its page is discarded, mThread is cleared
			// to let a new thread start, and loading is retried from the current scroll state.
			if(msg.arg1!=loadGeneration){
				// 列表已重新加载，丢弃旧结果并加载第一页
				mThread=null;
				// loadingData only starts a fetch if the list is currently scrolled to its end.
				loadingData(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
				return;
			}
			switch(msg.what){
			case 1:
				if(perResult!=null){
					// A page shorter than perRow counts as the last one, so the footer is removed.
					// Example: perRow 10 with 7 entries returned.
					if(perResult.size()<perRow){
						listView.removeFooterView(mLoadLayout); //删除底部布局
					}
					
					//数据重复校订
					for(int i=0;i<perResult.size();i++){
						if(!mailEntityList.contains(perResult.get(i))) mailEntityList.add(perResult.get(i));
					}
					
					mListViewAdapter.notifyDataSetChanged();
					// Scrolls back to the first visible index recorded when this load was
					// triggered.
					listView.setSelection(mLastItem); //设置选中项
					
					if(mailEntityList.size()<1){
						listViewNullText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						listViewNullText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
				break;
				// Any message other than 1 shows a failure toast; the loader thread sends no
				// message at all when it throws.
				default:
					Toast.makeText(getApplicationContext(), "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
					Log.e(toString()+":onCreate()", "数据加载失败，请确保网络、服务正常！");
			}
		}
	};
	
	/**
	 * Starting at -1 makes the first scroll after a reset differ from it, so a load can trigger.
	 */
	private int mLastItem = -1;	//保存上次加载时首个可见条目的下标
	/**
	 * While this is -1, before the first onResume, the scroll listener starts no loads.
	 */
	int sRow=-1;
	int perRow=10; //默认加载10条数据
	/**
	 * Volatile because the loader thread reads it while onResume increments it on the main thread.
	 */
	private volatile int loadGeneration=0;
	
	private final LinearLayout.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	/**
	 * The adapter holds this same list, so resets clear it in place instead of replacing it.
	 */
	List<MailEntity> mailEntityList=new ArrayList<MailEntity>();
	private Thread mThread;
	String perXmlStr="";
	
	private int tabStatus=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将已经创建的activity添加到exitapplication类队列中
        ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.common_list);
		
		listView=(ListView)findViewById(R.id.lv_notice);
		listViewNullText=(TextView)findViewById(R.id.listview_nulltext);
		
		//以当前选项卡序号作为邮件状态
		tabStatus=((MailActivity)this.getParent()).getTabHost().getCurrentTab();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				Log.d(this.toString(), "firstVisibleItem+visibleItemCount==totalItemCount－－－－"+firstVisibleItem+"+"+visibleItemCount+"=="+totalItemCount);
				// Loads only when the first visible index has moved since the last trigger and
				// paging has been initialized.
				if(mLastItem != firstVisibleItem && sRow != -1){
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the loaded entries, such as the footer row, are ignored.
				if(position>=mailEntityList.size()) return;
				Intent intent=new Intent();
				intent.setClass(MailTabWidget.this, MailView.class);
				//放入mailID参数变量
				StaticParam.PUSH_MAIL_ID=mailEntityList.get(position).getMailID();
				
				intent.putExtra("title", mailEntityList.get(position).getTitle());
				intent.putExtra("fjrName", mailEntityList.get(position).getFjrName());
				intent.putExtra("pubTime", mailEntityList.get(position).getPubTime());
				intent.putExtra("content", mailEntityList.get(position).getContent());
				intent.putExtra("mailID", mailEntityList.get(position).getMailID());
				intent.putExtra("status", Integer.toString(tabStatus));
				intent.putExtra("hasAttach", mailEntityList.get(position).getHasAttach());
				
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 从网络获取政务邮件列表
	 */
	private String getMailList(){
	      //创建SoapObject对象
	      SoapObject soapreq = new SoapObject(SoapParam.targetNS, "mGetMail");
	      //放入参数变量
	      soapreq.addProperty("meid", StaticParam.MEID);
	      soapreq.addProperty("imsi", StaticParam.IMSI);
	      soapreq.addProperty("cert", StaticParam.CERT_DATA);
	      soapreq.addProperty("sRow", sRow);
	      // Inclusive range: with sRow 1 and perRow 10 this asks for rows 1 to 10, and the next
	      // page asks for 11 to 20.
	      soapreq.addProperty("eRow", sRow+perRow-1);
	      soapreq.addProperty("status", tabStatus);
	      // An empty key, so the request is not filtered by search text.
	      soapreq.addProperty("key", "");
	      
	      //创建SOAP信封
	      SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapParam.VER);
	      envelope.dotNet=SoapParam.dotNet;
	      envelope.setOutputSoapObject(soapreq);
	      //HttpTransportSE对象
	      HttpTransportSE ht=new HttpTransportSE(SoapParam.url);
	      try{
		      ht.call(SoapParam.targetNS+"mGetMail", envelope);
		      String result=null;
		      
			  Object re=envelope.getResponse();
			  if(re!=null){
				  result=(String)envelope.getResponse();
			  }
		      
		      if(result!=null){
		    	  return result.toString();
		      }
	      }catch (SocketTimeoutException se){
	    	  Log.e(toString(), se.toString());
	      }catch (Exception e) {
	    	  Log.e(toString(), e.toString());
	      }
		return null;
	}
	
	@SuppressWarnings("deprecation")
	private void initListView() {
		// The adapter is given the shared list, the ListView and the tab status.
		mListViewAdapter=new MailAdapter(this,mailEntityList,listView,tabStatus);
		listView.setAdapter(mListViewAdapter);
    }
	
	/**
	 * Builds a new footer each time, holding a progress spinner and a "loading" text, and replaces
	 * mLoadLayout.
	 */
	private void initLoadingLayout(){
        mLoadLayout = new LinearLayout(this);
        
        mLoadLayout.setMinimumHeight(60);
        mLoadLayout.setGravity(Gravity.CENTER);
        mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLoadLayout.setBackgroundColor(Color.BLACK);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        mLoadLayout.addView(progressBar, mProgressBarLayoutParams);

        TextView mTipContent = new TextView(this);
        mTipContent.setTextColor(Color.WHITE);
        mTipContent.setText("加载中...");
        
        mLoadLayout.addView(mTipContent, mTipContentLayoutParams);
        
        // On the first resume this runs before setAdapter, the order that older ListView releases
        // require for addFooterView.
        listView.addFooterView(mLoadLayout);
    }
	
	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount){
		//判断listView已经滑到末尾（第一个可视item的Index数+可视item的总数=总共item数）
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            //开线程去下载网络数据
            if ((mThread==null)||(!mThread.isAlive()) )
            {
                 mThread = new Thread() {
                      public void run() {
                           try {
                                Message msg=new Message();
                                // Records the generation at thread start so that both the sRow
                                // update and the handler can detect a reload.
                                msg.arg1=loadGeneration;
                        	   // perXmlStr and perResult are fields written on this thread and
                        	   // read by the handler after the message arrives.
                        	   perXmlStr=getMailList();
                        	   perResult=GetMailXml.PullParseXML(perXmlStr);
                        	   // 仅在调用成功且期间未重新加载时前进起始行
                        	   if(perXmlStr!=null && msg.arg1==loadGeneration) sRow+=perRow;
                                msg.what=1;
                                handler.sendMessage(msg);
                           } catch (Exception e) {
                                 // No message is sent in this case, so the footer stays, and the
                                 // next scroll to the end can retry.
                                 e.printStackTrace();
                           }
                      }
                 };
                 mThread.start();
             }
        }
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		// Resets paging so that the next load starts at row 1 under a new generation.
		mLastItem=-1;
		sRow=1;
		perRow=10;
		loadGeneration++;
		
		if(mListViewAdapter==null){
			initLoadingLayout();
			initListView();
		}else{
			// The old footer is removed before a new one is added, so only one footer exists.
			listView.removeFooterView(mLoadLayout);
			initLoadingLayout();
		}

		mailEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		// Runs after the list is cleared, so only the footer remains to select.
		listView.setSelection(1);;
		
		super.onResume();
	}
	
	/**
	 * Refreshing reuses the full onResume reset, including the generation increment.
	 */
	public void refresh() {
		onResume();
	}
}
