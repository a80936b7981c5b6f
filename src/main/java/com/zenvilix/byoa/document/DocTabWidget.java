/*
 * Shows one tab's list of documents, fetched page by page from a SOAP web service; the SOAP method
 * is picked from the parent DocActivity's current tab tag. When the last row is on screen,
 * loadingData starts a worker thread that calls getDocList, parses the XML into perResult and
 * posts a Message to handler on the main thread. handler appends the new entries, removes the
 * footer after a short page and switches between the list and the empty-text view. onResume resets
 * the paging state and bumps loadGeneration, so a page from a thread started before the reset is
 * thrown away and the first page is requested again. Tapping a row opens DocView.
 */
package com.zenvilix.byoa.document;

import android.content.Context;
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
import com.zenvilix.byoa.xml.GetDocumentXml;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.ExitApplication;
import com.zenvilix.common.SoapParam;
import com.zenvilix.common.StaticParam;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 公文选项卡
 */
public class DocTabWidget extends BaseGustureActivity {
	
	private Context mContext;
	
	/**
	 * 列表
	 */
	ListView listView;
	/**
	 * 列表没数据时显示提示
	 */
	TextView listViewNullText;
	/**
	 * 列表适配器
	 */
	private DocAdapter mListViewAdapter;
	/**
	 * 公文信息列表
	 */
	List<DocEntity> docEntityList = new ArrayList<DocEntity>();
	/**
	 * 异步加载动作
	 */
	private Thread mThread;
	/**
	 * 加载load
	 */
	private LinearLayout mLoadLayout;
	/**
	 * SOAP operation name set in onCreate from the tab tag; getDocList uses it both as the request
	 * name and in the SOAP action.
	 */
	String soapMethod;
	/**
	 * TabHost的高度：42
	 */
	private int mTabHostBottomHeight = 42;
	/**
	 * 标记，仅在首次加载数据后调整列表高度
	 */
	private boolean firstFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.common_list);

		listView = (ListView) findViewById(R.id.lv_notice);
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		
		// 通过父类DocActivity获取当前选中的TabHost标签
        String currentTabTag = ((DocActivity) this.getParent()).getTabHost().getCurrentTabTag();
        // Tag "0" and tag "1" each map to their own method, and any other tag falls through to the
        // third one.
        if(currentTabTag.equals("0"))
        {
        	soapMethod = "mGetDocument";       
        }
        else if(currentTabTag.equals("1"))
        {
        	soapMethod = "mGetDocumentYb";
        }
        else
        {
        	soapMethod = "mGetDocumentLz";
        }
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// sRow stays -1 until onResume sets it, so no fetch starts before paging is reset.
				// Requiring a new first visible position stops repeated scroll callbacks at the
				// same spot from re-requesting; loadingData also requires the last row to be
				// visible.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击加载中的底部视图时不处理
				if (position >= docEntityList.size()) {
					return;
				}
				// 打开公文预览
				Intent intent = new Intent();
				intent.setClass(DocTabWidget.this, DocView.class);
				intent.putExtra("docuID", docEntityList.get(position).getDocuID());
				// DocView从此处读取公文ID
				StaticParam.PUSH_DOC_ID = docEntityList.get(position).getDocuID();
				
				intent.putExtra("dbType", docEntityList.get(position).getDbType());
				intent.putExtra("hasAttach", docEntityList.get(position).isHasAttach());
				startActivity(intent);
			}
		});
		
        Log.d(this.toString(), "----------onCreate()-----------end.");
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the loadGeneration captured when the worker started. mThread is cleared
			// so loadingData can start a new thread at once, even if the old one is somehow still
			// alive.
			if (msg.arg1 != loadGeneration) {
				// 列表已重新加载，丢弃旧结果并加载第一页
				mThread = null;
				loadingData(listView, listView.getFirstVisiblePosition(), listView.getChildCount(), listView.getCount());
				return;
			}
			switch (msg.what) {
				case 1:
					if (perResult != null) {
						if (perResult.size() < perRow) { // 小于步次，不需要在加载
							listView.removeFooterView(mLoadLayout);
						}
						// contains skips entries equal to ones already listed, so a page that
						// arrives twice adds no duplicate rows.
						for (int x = 0; x < perResult.size(); x++) {
							if(!docEntityList.contains(perResult.get(x)))	{
								docEntityList.add(perResult.get(x));
							}
						}
						Log.e(this.toString()+":", "重新加载，并更新列表的数据！DocTabWidget.this.perResult.size()" + perResult.size());
						mListViewAdapter.notifyDataSetChanged();
						// Puts back the first visible position recorded by loadingData, so the
						// refresh does not move the list.
						listView.setSelection(mLastItem);
						
						if(docEntityList.size()<1) {
							listViewNullText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						else {	
							listViewNullText.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						
						if (firstFlag) {
							setListViewHeight(listView);
							firstFlag = false;
						}
					}
					break;
				default:
					// Reached when the worker caught an exception and set what to -1.
					Toast.makeText(DocTabWidget.this.getApplicationContext(), "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG)
							.show();
					Log.e(this.toString() + ":onCreate()", "数据加载失败，请确保网络、服务正常！");
					break;
			}
		}
	};
	
	/**
	 * Shrinks the list by the tab bar height converted to pixels. It reads getHeight, so it must
	 * run after layout; handler calls it only once, after the first page arrives.
	 */
	public void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 列表高度减去底部TabHost的高度
		params.height = listView.getHeight() - DensityUtil.dip2px(mContext, mTabHostBottomHeight);
		listView.setLayoutParams(params);
	}

	/**
	 * First visible position at the last load request; -1 after a reset, so the first qualifying
	 * scroll always differs from it.
	 */
	private int mLastItem = -1;
	/**
	 * sRow is the 1-based first row of the next page (-1 until onResume), and perRow is the page
	 * size.
	 */
	int sRow = -1, perRow = 10;
	/**
	 * Volatile because the worker thread reads it while onResume on the main thread increments it.
	 */
	private volatile int loadGeneration = 0;
	private final LinearLayout.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams mTipContentLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Written by the worker thread and read by handler after the message is posted.
	 */
	String perXmlStr = "";
	List<DocEntity> perResult;

	/**
	 * Requests rows sRow through sRow + perRow - 1 inclusive; for example, sRow 11 with perRow 10
	 * asks for rows 11 to 20. Returns the response string, or null if the call fails or gives no
	 * response.
	 */
	private String getDocList() {
		SoapObject request = new SoapObject(SoapParam.targetNS, soapMethod);
		// 设置需调用WebService接口需要传入的参数
		request.addProperty("meid", StaticParam.MEID);
		request.addProperty("imsi", StaticParam.IMSI);
		request.addProperty("cert", StaticParam.CERT_DATA);
		request.addProperty("sRow", sRow);
		request.addProperty("eRow", sRow + perRow - 1);
		request.addProperty("key", "");

		Log.e(this.toString() + ":", "sRow=" + sRow + ",eRow" + (sRow + perRow - 1));

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapParam.VER);
		envelope.dotNet = SoapParam.dotNet;

		// 设置envelope.bodyOut为要发送的Soap对象
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(SoapParam.url);

		try {
			transport.call(SoapParam.targetNS + soapMethod, envelope);
			String result = null;
			if (envelope.getResponse() != null) {
				result = (String) envelope.getResponse();
			}
			if (result != null) {
				return result.toString();
			}

		} catch (SocketTimeoutException e) {
			Log.e(this.toString(), e.toString());
		} catch (Exception e) {
			Log.e(this.toString(), e.toString());
		}
		return null;
	}
	
	/**
	 * The adapter is given docEntityList itself, so handler and onResume update the list in place
	 * and call notifyDataSetChanged.
	 */
	private void initListView() {
		mListViewAdapter = new DocAdapter(this, docEntityList, listView, ((DocActivity) this
				.getParent()).getTabHost().getCurrentTabTag());	
		listView.setAdapter(mListViewAdapter);
	}

	/**
	 * Builds a new footer each time it is called. On older Android versions addFooterView must
	 * come before setAdapter, which is why onResume calls it before initListView.
	 */
	private void initLoadingLayout() {
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(72);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.setBackgroundColor(Color.BLACK);

		ProgressBar progress = new ProgressBar(this);
		progress.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(progress, mProgressBarLayoutParams);

		TextView loadText = new TextView(this);
		loadText.setText("加载中...");
		loadText.setTextColor(Color.WHITE);
		mLoadLayout.addView(loadText, mTipContentLayoutParams);
		listView.addFooterView(mLoadLayout);
	}

	/**
	 * 异步加载数据
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	private void loadingData(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// Acts only when the last row, which may be the footer, is visible. For example, first 3
		// plus 7 visible equals a total of 10.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			mLastItem = firstVisibleItem;
			// Only one fetch thread runs at a time; scrolling during a fetch starts nothing new.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						Log.d(this.toString(), "开线程去下载网络数据");
						Message msg = new Message();
						try {
							// The generation is captured before the network call, so a reset
							// during the call can be detected afterwards.
							msg.arg1 = loadGeneration;
							perXmlStr = getDocList();
							perResult = GetDocumentXml.PullParseXML(perXmlStr);
							// 仅在调用成功且期间未重新加载时前进起始行
							if (perXmlStr != null && msg.arg1 == loadGeneration) {
								sRow = sRow + perRow;
							}
							msg.what = 1;
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = -1;
						}
						// handler was created on the main thread, so the list is updated there.
						handler.sendMessage(msg);
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
    	mLastItem = -1;
		sRow = 1;
		perRow = 10;		
		// Invalidates any fetch already in flight (see handler).
		loadGeneration++;
		
		Log.e(this.toString(), "protected void onResume()");
		
		if(mListViewAdapter == null)
		{			
			initLoadingLayout();			
			initListView();
		}
		else 
		{		
			// The footer may already have been removed after a short page, so a new one is added
			// to allow loading again.
			listView.removeFooterView(mLoadLayout);
			initLoadingLayout();	
		}
		
		docEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		listView.setSelection(1);
	}

}
