/*
 * Shows a news list with an image carousel as its list header. On its first creation onCreateView
 * inflates the layout, builds the carousel header and list adapter, and then calls loadingData. A
 * worker thread posts a section request through HttpComm, stores the reply in jsonResult and sends
 * message 1 to handler on the fragment's looper. The handler fills the carousel from "focus" and
 * fills the list with four titled groups. Page swipes update the slide title and dots, and a
 * single tap opens WebNewsInfoActivity for the shown slide.
 */
package com.zenvilix.byoa.web.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.zenvilix.byoa.web.WebNewsInfoActivity;
import com.zenvilix.byoa.web.adapter.WebNewsAdadter;
import com.zenvilix.byoa.web.view.ChildViewPager;
import com.zenvilix.byoa.web.view.MyListView;
import com.zenvilix.common.DensityUtil;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 新闻*/
public class XwpdFragment extends Fragment implements ChildViewPager.OnSingleTouchListener {

	private String menuSeq = "";
	private String menuListID = "";
	private Context mContext;
	/**
	 * Kept so loadingData can tell whether a fetch is still running.
	 */
	private Thread mThread;
	/**
	 * Written by the worker thread and read by handler only after message 1 arrives, so the
	 * handler never sees a half-written reply.
	 */
	private JSONObject jsonResult;
	private ViewGroup mImageCircleViewGroup;
	/**
	 * Holds one dot per focus item, and index i belongs to carousel page i.
	 */
	private ImageView[] mImageCircleViews;
	private ChildViewPager mViewPager;
	private SlideImageLayout mSlideLayout;
	private SlideImageAdapter mSlideImageAdapter;

	private MyListView mListView = null;
	private View mNewsTopLayout;
	private WebNewsAdadter mListViewAdapter;
	/**
	 * The adapter is built on this same list, so changes here appear only after
	 * notifyDataSetChanged.
	 */
	private List<WebMainNewsEntity> mEntityList = new ArrayList<WebMainNewsEntity>();

	/**
	 * The focus image size sent with the request: the full screen width in pixels and 180dp
	 * converted to pixels by DensityUtil.
	 */
	private int focusW;
	private int focusH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		focusW = dm.widthPixels;
		focusH = DensityUtil.dip2px(mContext, 180);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Cached so that later onCreateView calls reuse the same view and data instead of inflating
	 * and fetching again.
	 */
	private View fragmentView = null;// 定义fragment的页面
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View _resultView = null;

		// On the reuse path the view must be detached from its old parent before it is returned,
		// and no new load is started.
		if (fragmentView != null) {
			// 缓存的fragmentView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个fragmentView已经有parent的错误
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}

			_resultView = fragmentView;
		} else {
			// 实例化fragmentView
			fragmentView = (View) inflater.inflate(R.layout.web_main_newslist, null);
			// 初始化控件
			mListView = (MyListView) fragmentView.findViewById(R.id.lv_web_main_news);

			// 初始化布局
			initPagesLayout();
			// 初始化列表
			mListViewAdapter = new WebNewsAdadter(getActivity(), mEntityList, StaticParam.NEWS_XWPD);
			// initPagesLayout runs before this line, so the carousel header is already attached
			// when the adapter is set.
			mListView.setAdapter(mListViewAdapter);

			// The fetch is started only when the view is first built.
			this.loadingData();
			_resultView = fragmentView;
		}
		// 返回fragment的页面对象
		return _resultView;
	}

	/** 页面布局 */
	private void initPagesLayout() {
		// 轮播图
		initPagesIndicator();
		/** 添加头文件 */
		mListView.addHeaderView(mNewsTopLayout);
	}

	/** 初始化载入数据 */
	private void initLoadData() {
		mEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		// Position 0 is the carousel header, so selecting 1 scrolls to the first news row.
		mListView.setSelection(1);
	}

	private void loadingData() {
		// 载入新闻列表信息
		Log.d(toString(), "开线程去下载网络数据");
		// A new thread is created only when none exists or the last one has finished, so calls
		// made during a fetch are ignored.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// 构建请求参数
						JSONObject _obj = new JSONObject();
						_obj.put("sectionCode", StaticParam.NEWS_XWPD);
						_obj.put("sRow", 1);
						_obj.put("eRow", 20);
						_obj.put("hasFocus", true);
						_obj.put("focusW", focusW);
						_obj.put("focusH", focusH);

						// 调用请求方法
						jsonResult = HttpComm.getData("wGetNewsSection", _obj);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}

	/**
	 * Handles message 1 from loadingData. It touches views, so it must run on the looper of the
	 * thread that built the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 网络新闻列表后返回的数据
				try {
					// Parsing happens only when the reply exists and errorCode is 0; any other
					// reply leaves the screen unchanged.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONObject _jsonData = jsonResult.getJSONObject("result");
						
						// The focus block is optional, so without it the carousel stays empty and
						// only the list is filled.
						if (!_jsonData.isNull("focus")) {
							// 生成JSONArray
							JSONArray _focusArray = _jsonData.getJSONArray("focus");
							for (int i = 0; i < _focusArray.length(); i++) {
								// 取出JSONArray中的数据
								JSONObject _perRow = (JSONObject) _focusArray.get(i);
	
								// 把数据归放在实体类中
								WebMainNewsEntity _wmne = new WebMainNewsEntity();
								_wmne.setNewsID(_perRow.getString("newsID"));
								_wmne.setTitle(_perRow.getString("title"));
								_wmne.setImage(_perRow.getString("image"));
								_wmne.setClick("4");
	
								// 把实体类添加到ArrayList中
								if (!mEntityListFocus.contains(_wmne))
									mEntityListFocus.add(_wmne);
							}

							// Built from the whole focus list. The loop below then adds one page
							// view and one dot for each entry, in the same order, so page, dot and
							// entity indexes line up.
							mSlideLayout = new SlideImageLayout(mContext, mEntityListFocus);
							mSlideLayout.setCircleImageLayout(mEntityListFocus.size());
							// 存放轮播图下的小圆点
							mImageCircleViews = new ImageView[mEntityListFocus.size()];
							for (int i = 0; i < mEntityListFocus.size(); i++) {
								mImagePageViewList.add(mSlideLayout.getSlideImageLayout(mEntityListFocus.get(i).getImage()));
								mImageCircleViews[i] = mSlideLayout.getCircleImageView(i);
								mImageCircleViewGroup.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
							}

							// 设置默认显示的新闻标题
							if (!mEntityListFocus.isEmpty())
								mSlideTitle.setText(mEntityListFocus.get(0).getTitle());
							// The adapter holds mImagePageViewList, so it must be notified after
							// the loop adds the new pages.
							mSlideImageAdapter.notifyDataSetChanged();
						}

						// If "XWPD" or any of its four arrays is missing, a JSONException skips
						// the rest of parsing and the list adapter is not notified.
						JSONObject jb = _jsonData.getJSONObject("XWPD");

						// 添加本地要闻标题
						WebMainNewsEntity top1 = new WebMainNewsEntity();
						// A group title row has newsID "---" and click "1" to "4" in group order,
						// while news rows carry their newsCID in click. Titles are added even when
						// their group is empty. For example, with 2, 0, 1 and 3 items the list
						// holds 10 rows: title1, 2 items, title2, title3, 1 item, title4 and 3
						// items.
						top1.setNewsID("---");
						top1.setTitle("本地要闻");
						top1.setPubDate("");
						top1.setClick("1");
						mEntityList.add(top1);
						// 添加本地要闻内容
						JSONArray array1 = jb.getJSONArray("NEWS_XWPD_BDYW");
						for (int i = 0; i < array1.length(); i++) {
							JSONObject _perRow = (JSONObject) array1.get(i);
							// 把数据归放在实体类中
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							// 设置新闻内容的CID
							_wmne.setClick(_perRow.getString("newsCID"));
							// 把实体类添加到ArrayList中
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}

						// 添加基层简讯标题
						WebMainNewsEntity top2 = new WebMainNewsEntity();
						top2.setNewsID("---");
						top2.setTitle("基层简讯");
						top2.setPubDate("");
						top2.setClick("2");
						mEntityList.add(top2);
						// 添加基层简讯内容
						JSONArray array2 = jb.getJSONArray("NEWS_XWPD_JCJX");
						for (int i = 0; i < array2.length(); i++) {
							JSONObject _perRow = (JSONObject) array2.get(i);
							// 把数据归放在实体类中
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							// 设置新闻内容的CID
							_wmne.setClick(_perRow.getString("newsCID"));
							// 把实体类添加到ArrayList中
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}

						// 添加社会新闻标题
						WebMainNewsEntity top3 = new WebMainNewsEntity();
						top3.setNewsID("---");
						top3.setTitle("社会新闻");
						top3.setPubDate("");
						top3.setClick("3");
						mEntityList.add(top3);
						// 添加社会新闻内容
						JSONArray array3 = jb.getJSONArray("NEWS_XWPD_SHXW");
						for (int i = 0; i < array3.length(); i++) {
							JSONObject _perRow = (JSONObject) array3.get(i);
							// 把数据归放在实体类中
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							// 设置新闻内容的CID
							_wmne.setClick(_perRow.getString("newsCID"));
							// 把实体类添加到ArrayList中
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}

						// 添加外媒看宝应标题
						WebMainNewsEntity top4 = new WebMainNewsEntity();
						top4.setNewsID("---");
						top4.setTitle("外媒看宝应");
						top4.setPubDate("");
						top4.setClick("4");
						mEntityList.add(top4);
						// 添加外媒看宝应内容
						JSONArray array4 = jb.getJSONArray("NEWS_XWPD_WMKBY");
						for (int i = 0; i < array4.length(); i++) {
							JSONObject _perRow = (JSONObject) array4.get(i);
							// 把数据归放在实体类中
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							// 设置新闻内容的CID
							_wmne.setClick(_perRow.getString("newsCID"));
							// 把实体类添加到ArrayList中
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}
						
						// One notify after all four groups are added redraws the list once.
						mListViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("BaseFragment - Handler handler - Exception", String.valueOf(e.getLocalizedMessage()));
				}
				break;
			// loadingData sends only what 1, so reaching this branch logs a load failure.
			default:
				Log.e(mContext.getClass().getName(),"数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};

//初始化轮播图>>>
	private ArrayList<View> mImagePageViewList = new ArrayList<View>();
	private TextView mSlideTitle = null;
	/**
	 * Filled by handler. Its indexes match the carousel pages and the mImageCircleViews entries.
	 */
	private List<WebMainNewsEntity> mEntityListFocus = new ArrayList<WebMainNewsEntity>();
	
	/** 初始化轮播图 */
	private void initPagesIndicator() {
		// The header is inflated without a parent. The adapter gets mImagePageViewList while it is
		// still empty, so the carousel shows nothing until handler adds pages.
		mNewsTopLayout = this.getActivity().getLayoutInflater().inflate(R.layout.web_news_top, null);
		mViewPager = (ChildViewPager) mNewsTopLayout.findViewById(R.id.image_slide_page);
		mImageCircleViewGroup = (ViewGroup) mNewsTopLayout.findViewById(R.id.layout_circle_images);
		mSlideTitle = (TextView) mNewsTopLayout.findViewById(R.id.tvSlideTitle);

		mSlideImageAdapter = new SlideImageAdapter(mImagePageViewList);
		mViewPager.setAdapter(mSlideImageAdapter);
		// Single taps on the pager come back to onSingleTouch.
		mViewPager.setOnSingleTouchListener(this);
		// 监听ImageSlide的改变动作
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	// 每次滑动后触发的事件
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int index) {
			mSlideLayout.setPageIndex(index);
			mSlideTitle.setText(mEntityListFocus.get(index).getTitle());
			for (int i = 0; i < mImageCircleViews.length; i++) {
				mImageCircleViews[index].setBackgroundResource(R.drawable.web_indicator_dot_selected);
				if (index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.web_indicator_dot_normal);
				}
			}
		}
	}

	private final int topNewsNum = 6;

	private int[] slideImages = { R.drawable.web_focus_default,
								  R.drawable.web_focus_default, 
								  R.drawable.web_focus_default, 
								  R.drawable.web_focus_default, 
								  R.drawable.web_focus_default }; // 默认图片
	private int[] slideTitles = { -1,-1,-1,-1,-1 };

	private String[] slideUrls = { // 链接地址
			"", "",
			"", "",
			""
	};

	@Override
	public void onSingleTouch() {
		Intent mIntent = new Intent();
		// The current page index picks the focus entity, and its newsID is passed as the "id"
		// extra to WebNewsInfoActivity.
		String id = mEntityListFocus.get(mViewPager.getCurrentItem()).getNewsID();
		mIntent.setClass(mContext, WebNewsInfoActivity.class);
		mIntent.putExtra("id", id);
		startActivity(mIntent);
	}
	
//初始化轮播图<<<
}
