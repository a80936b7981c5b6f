/*
 * Shows one news section as a list grouped under four fixed headings, with an optional image
 * carousel on top. onCreate works out the carousel size. onCreateView builds or reuses the view
 * and calls loadingData, whose worker thread sends the wGetNewsSection request, stores the reply
 * in jsonResult and then sends message 1. The handler turns result.focus into carousel pages and
 * dots and result.DWGG into list rows, then notifies both adapters. ImagePageChangeListener keeps
 * the carousel title and dots in step with the current page, relying on pages and mEntityListFocus
 * sharing one order.
 */
package com.zenvilix.byoa.web.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.SlideImageAdapter;
import com.zenvilix.byoa.entity.WebMainNewsEntity;
import com.zenvilix.byoa.newlog.HttpComm;
import com.zenvilix.byoa.view.SlideImageLayout;
import com.zenvilix.byoa.web.adapter.WebNewsAdadter;
import com.zenvilix.byoa.web.view.MyListView;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DwgkFragment extends Fragment {

	// 链接栏名称(区分
	private String menuSeq = "";
	// 栏目代码
	private String menuListID = "";
	
	/**
	 * Set from getActivity() in onCreate; the handler's default branch uses its class name as the
	 * log tag.
	 */
	private Context mContext;
	
	/**
	 * news top area
	 */
	private MyListView mListView;
	/**
	 * Inflated only by initPagesIndicator; while it is null the handler skips the focus block, so
	 * no carousel pages or dots are built.
	 */
	private View mNewsTopLayout;
	// list view adapter
	private WebNewsAdadter mListViewAdapter;
	// list view data entity
	private List<WebMainNewsEntity> mEntityList = new ArrayList<WebMainNewsEntity>();
	
	// fragment view
	private View fragmentView = null;
	// json response
	private JSONObject jsonResult;
	/**
	 * The download thread; loadingData starts a new one only when this is null or has finished, so
	 * repeated calls never run two requests at once.
	 */
	private Thread mThread;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and the view updates below depend on that being the UI thread. It
	 * reads jsonResult, which the download thread writes just before sending the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://正常更新数据
				try {
					// A null reply or a non-zero errorCode leaves both lists unchanged; a missing
					// errorCode makes getInt throw JSONException, which is caught below.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONObject jo = jsonResult.getJSONObject("result");
						// 焦点图
						if (!jo.isNull("focus") && mNewsTopLayout != null) {
							JSONArray focusArray = jo.getJSONArray("focus");
							for (int i = 0; i < focusArray.length(); i++) {
								JSONObject _perRow = (JSONObject) focusArray.get(i);
								WebMainNewsEntity _wmne = new WebMainNewsEntity();
								_wmne.setNewsID (_perRow.getString("newsID" ));		//新闻ID
								_wmne.setTitle	(_perRow.getString("title" ));		//新闻标题
								_wmne.setImage	(_perRow.getString("image" ));		//新闻LOGO
								// 添加至ENTITY类中
								if (!mEntityListFocus.contains(_wmne)) {
									mEntityListFocus.add(_wmne);
								}
							}
							// 初始化图片轮栏
							mSlideLayout = new SlideImageLayout(mContext, mEntityListFocus);
							mSlideLayout.setCircleImageLayout(mEntityListFocus.size());
							mImageCircleViews = new ImageView[mEntityListFocus.size()];
							for (int i = 0; i < mEntityListFocus.size(); i++) {
								mImagePageViewList.add(
										mSlideLayout.getSlideImageLayout(mEntityListFocus.get(i).getImage()));
								// 获得circleImageView
								mImageCircleViews[i] = mSlideLayout.getCircleImageView(i);
								mImageCircleViewGroup.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
							}
							if (!mEntityListFocus.isEmpty()) {
								mSlideTitle.setText (mEntityListFocus.get(0).getTitle());
							}
							// mSlideImageAdapter was given mImagePageViewList in
							// initPagesIndicator; this notification makes it pick up the appended
							// pages.
							mSlideImageAdapter.notifyDataSetChanged();
						}

						// If DWGG or any of its four arrays is missing, JSONException is thrown
						// and caught below. Rows added before the failure stay in mEntityList, but
						// the notifyDataSetChanged at the end is not reached.
						JSONObject jb = jo.getJSONObject("DWGG");
						
						// Each group opens with a marker row: newsID "---", empty pubDate and
						// click set to the group number 1 to 4. Markers are added without the
						// contains check; the article rows that follow take click from newsCID.
						WebMainNewsEntity _wmne = new WebMainNewsEntity();
						_wmne.setNewsID ("---");		//新闻ID
						_wmne.setTitle	("公告公示");		//新闻标题
						_wmne.setPubDate("");
						_wmne.setClick	("1");
						// 添加至ENTITY类中
						mEntityList.add(_wmne);
						// Articles for the first heading. getString throws if a row lacks newsID,
						// title, timestamp or newsCID, which ends the parse for all later rows.
						JSONArray LDGG = jb.getJSONArray("NEWS_DWGG_GGGS");
						for (int i = 0; i < LDGG.length(); i++) {
							JSONObject _perRow = (JSONObject) LDGG.get(i);
							_wmne = new WebMainNewsEntity();
							_wmne.setNewsID (_perRow.getString("newsID" ));		//新闻ID
							_wmne.setTitle	(_perRow.getString("title" ));		//新闻标题
							_wmne.setPubDate(_perRow.getString("timestamp" ));
							_wmne.setClick	(_perRow.getString("newsCID" ));
							// 添加至ENTITY类中
							if (!mEntityList.contains(_wmne)) {
								mEntityList.add(_wmne);
							}
						}
						
						_wmne = new WebMainNewsEntity();
						_wmne.setNewsID ("---");		//新闻ID
						_wmne.setTitle	("人事任免");		//新闻标题
						_wmne.setPubDate("");
						_wmne.setClick	("2");
						// 添加至ENTITY类中
						mEntityList.add(_wmne);
						// Articles for the second heading, read the same way.
						JSONArray LDJH = jb.getJSONArray("NEWS_DWGG_RSRM");
						for (int i = 0; i < LDJH.length(); i++) {
							JSONObject _perRow = (JSONObject) LDJH.get(i);
							_wmne = new WebMainNewsEntity();
							_wmne.setNewsID (_perRow.getString("newsID" ));		//新闻ID
							_wmne.setTitle	(_perRow.getString("title" ));		//新闻标题
							_wmne.setPubDate(_perRow.getString("timestamp" ));
							_wmne.setClick	(_perRow.getString("newsCID" ));
							// 添加至ENTITY类中
							if (!mEntityList.contains(_wmne)) {
								mEntityList.add(_wmne);
							}
						}
						
						_wmne = new WebMainNewsEntity();
						_wmne.setNewsID ("---");		//新闻ID
						_wmne.setTitle	("领导讲话");		//新闻标题
						_wmne.setPubDate("");
						_wmne.setClick	("3");
						// 添加至ENTITY类中
						mEntityList.add(_wmne);
						// Articles for the third heading come from the NEWS_DWGG_LDJH array.
						JSONArray LDKX = jb.getJSONArray("NEWS_DWGG_LDJH");
						for (int i = 0; i < LDKX.length(); i++) {
							JSONObject _perRow = (JSONObject) LDKX.get(i);
							_wmne = new WebMainNewsEntity();
							_wmne.setNewsID (_perRow.getString("newsID" ));		//新闻ID
							_wmne.setTitle	(_perRow.getString("title" ));		//新闻标题
							_wmne.setPubDate(_perRow.getString("timestamp" ));
							_wmne.setClick	(_perRow.getString("newsCID" ));
							// 添加至ENTITY类中
							if (!mEntityList.contains(_wmne)) {
								mEntityList.add(_wmne);
							}
						}
						
						_wmne = new WebMainNewsEntity();
						_wmne.setNewsID ("---");		//新闻ID
						_wmne.setTitle	("最新文件");		//新闻标题
						_wmne.setPubDate("");
						_wmne.setClick	("4");
						// 添加至ENTITY类中
						mEntityList.add(_wmne);
						// Articles for the fourth and last heading.
						JSONArray LDLB = jb.getJSONArray("NEWS_DWGG_ZXWJ");
						for (int i = 0; i < LDLB.length(); i++) {
							JSONObject _perRow = (JSONObject) LDLB.get(i);
							_wmne = new WebMainNewsEntity();
							_wmne.setNewsID (_perRow.getString("newsID" ));		//新闻ID
							_wmne.setTitle	(_perRow.getString("title" ));		//新闻标题
							_wmne.setPubDate(_perRow.getString("timestamp" ));
							_wmne.setClick	(_perRow.getString("newsCID" ));
							// 添加至ENTITY类中
							if (!mEntityList.contains(_wmne)) {
								mEntityList.add(_wmne);
							}
						}
						// Reached only when all four groups parsed without an exception.
						mListViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the lists keep whatever was added before the
					// failure and no reload is started.
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("BaseFragment - Handler handler - Exception", String.valueOf(e.getLocalizedMessage()));
				}
				
				break;
				
			// loadingData only ever sends what = 1; a failure in the download thread prints a
			// stack trace and sends nothing, so it never reaches this branch.
			default:
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	
	/**
	 * image slide page area
	 */
	private ViewPager mViewPager;
	private SlideImageAdapter mSlideImageAdapter;
	/**
	 * Carousel page views, appended by the handler and handed to mSlideImageAdapter.
	 */
	private ArrayList<View> mImagePageViewList = new ArrayList<View>();// 图片组
	private ViewGroup mImageCircleViewGroup;
	/**
	 * One dot per focus entry, index-aligned with mEntityListFocus; a new array replaces this one
	 * each time the focus block runs.
	 */
	private ImageView[] mImageCircleViews;
	// 轮图的图片
	private final int topNewsNum = 6;
	private int[] slideImages = new int[] {
			R.drawable.web_focus_default,
			R.drawable.web_focus_default,
			R.drawable.web_focus_default,
			R.drawable.web_focus_default,
			R.drawable.web_focus_default
	};
	// -1代表字符串
	private int slideTitles[] = {-1,-1,-1,-1,-1};
	private String slideUrls[] = {"","","","","",};
	private TextView mSlideTitle = null;
	private SlideImageLayout mSlideLayout;
	/**
	 * Carousel image size in pixels, set in onCreate and sent with the request.
	 */
	private int focusW = 0, focusH = 0;
	/**
	 * Focus entries in carousel order; onPageSelected indexes it by page number.
	 */
	private List<WebMainNewsEntity> mEntityListFocus = new ArrayList<WebMainNewsEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set param
		mContext = getActivity();
		// screen size control
		DisplayMetrics dm = new DisplayMetrics();  
		// focusW is the display width in pixels, and focusH is 180 dp converted to pixels by
		// DensityUtil.dip2px; both go into the request as focusW and focusH.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		focusW = dm.widthPixels;
		focusH = DensityUtil.dip2px(mContext, 180);	// 180:设置的imageview的高度(dp)
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across onCreateView calls. It is detached from its old parent
		// because a View can have only one parent, and it is returned without loading data again.
		if (fragmentView != null) {
			ViewGroup vg = (ViewGroup) fragmentView.getParent();
			if (vg != null)
				vg.removeView(fragmentView);
			return fragmentView;
		}
		
		// 引入布局 - 首页
		fragmentView = inflater.inflate(R.layout.web_main_newslist, null);
		// List View
		mListView = (MyListView) fragmentView.findViewById(R.id.lv_web_main_news);
		
		// The carousel header is built only when menuSeq equals "0"; otherwise mNewsTopLayout
		// stays null and the handler ignores focus data.
		if(menuSeq.equals("0") ){
			// 添加listViewTopPage
			initPagesLayout();
		}
		// The adapter gets mEntityList, the same list the handler appends rows to before calling
		// notifyDataSetChanged.
		mListViewAdapter = new WebNewsAdadter(getActivity(), mEntityList, StaticParam.NEWS_DWGG);
		mListView.setAdapter(mListViewAdapter);
		
		// 读入数据
		loadingData();
		// 返回插件
		return fragmentView;
	}
	
	/**
	 * add top image slide page in the list view
	 */
	private void initPagesLayout() {
		// init page
		initPagesIndicator();
		// The header is added before onCreateView calls setAdapter, the order older Android
		// ListView versions require for header views.
		mListView.addHeaderView(mNewsTopLayout);
	}
	
	/**
	 * init load data
	 * just clear list and reset list view select
	 */
	private void initLoadData() {
		// The list is cleared before notifying so the adapter redraws empty; setSelection(1) then
		// targets the first position after a header view when one is present.
		mEntityList.clear();// 新闻数据清空
		mListViewAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	
	
	/**
	 * 从网络上读取数据
	 */
	private void loadingData() {
		Log.d(this.toString(), "开线程去下载网络数据");
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {	
				public void run() {
					try {
						JSONObject jsonSend = new JSONObject();
						jsonSend.put("sectionCode", StaticParam.NEWS_DWGG);	// 新闻栏目代码
						jsonSend.put("sRow", 1);							// 下载的1项
						jsonSend.put("eRow", 20);							// 下载的20项
						jsonSend.put("hasFocus", true);
						jsonSend.put("focusW", focusW);
						jsonSend.put("focusH", focusH);
						
						// This network call blocks the worker thread, not the UI. The reply goes
						// into the shared field that the handler reads once message 1 arrives.
						jsonResult = HttpComm.getData("wGetNewsSection", jsonSend);
						// 消息通知
						Message message = new Message();
						// what = 1 selects the parsing branch of the handler.
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						// Any failure, including building the request, is only printed and no
						// message is sent, so the views stay as they were.
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * 初始化图片轮栏
	 */
	private void initPagesIndicator() {
		// 使用LayoutInflater引入布局 - 新闻top
		mNewsTopLayout = getActivity().getLayoutInflater().inflate(R.layout.web_main_newstop, null);
		// 给ViewPager设置适配器
		mViewPager = (ViewPager) mNewsTopLayout.findViewById(R.id.image_slide_page);
		// 获取存放小圆点的布局
		mImageCircleViewGroup = (ViewGroup) mNewsTopLayout.findViewById(R.id.layout_circle_images);
		// 标题
		mSlideTitle = (TextView)mNewsTopLayout.findViewById(R.id.tvSlideTitle);
		
		// The adapter gets the same list that the handler later appends page views to.
		mSlideImageAdapter = new SlideImageAdapter(mImagePageViewList);
		mViewPager.setAdapter(mSlideImageAdapter);
		// 设置ViewPager的滑动事件
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}
	
	/**
	 * ViewPager的监听器
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int index) {
			// index is the page number, which matches the position in mEntityListFocus because
			// pages were appended in that order.
			mSlideLayout.setPageIndex(index);
			mSlideTitle.setText(mEntityListFocus.get(index).getTitle());
			// After the loop, the dot at index has the selected drawable and every other dot has
			// the normal one. For example, page 2 of 4 marks dot 2 selected and dots 0, 1 and 3
			// normal.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setBackgroundResource(R.drawable.web_indicator_dot_selected);
				if (index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.web_indicator_dot_normal);
				}
			}
		}
	}
}
