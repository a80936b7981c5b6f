/*
 * Shows one news category as a list that keeps loading as it is scrolled. The category id and
 * title arrive as Intent extras. Each time the list is scrolled to its last row, a background
 * thread requests the next page of rows from the server and stores the JSON reply in jsonResult.
 * The thread then posts a message to handler, which runs on the main thread, turns the reply into
 * entities, appends new ones to mEntityList and advances sRow. mEntityList is shared by reference
 * with the list adapter, so the adapter is notified after each change. A loading footer stays at
 * the bottom until a short or failed page removes it.
 */
package com.zenvilix.byoa.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.adapter.SlideImageAdapter;
import com.zenvilix.byoa.entity.WebMainNewsEntity;
import com.zenvilix.byoa.newlog.HttpComm;
import com.zenvilix.byoa.view.SlideImageLayout;
import com.zenvilix.byoa.web.adapter.WebNewsAdadter;
import com.zenvilix.byoa.web.view.MyListView;
import com.zenvilix.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebNewsItemActivity extends Activity {
	/** ListView列表控件 **/
	private MyListView mListView;
	/** 数据结果集JsonObject **/
	private JSONObject jsonResult;
	/** 数据处理回调Handler,数据加载成功后重绘屏幕数据 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 将Json数据加入列表
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray sourceData = jsonResult.getJSONObject("result").getJSONArray("normal");
						// 数据量不够
						if (sourceData.length() < StaticParam.PER_NUMS) {
							// A page shorter than PER_NUMS is treated as the last one; e.g. if
							// PER_NUMS were 20 and 7 rows came back, the footer is dropped.
							mListView.removeFooterView(mMoreLayout);
						}
						for (int i = 0; i < sourceData.length(); i++) {
							// 将JsonObject中的数据放到Entity中
							JSONObject _perRow = (JSONObject) sourceData.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							_wmne.setClick("");
							// contains relies on WebMainNewsEntity's equals, so a row that equals
							// one already loaded is not added twice.
							if (!mEntityList.contains(_wmne)) {
								mEntityList.add(_wmne);
							}
						}
						mListViewAdapter.notifyDataSetChanged();
						// Scrolls back to the first visible position recorded when the bottom was
						// reached, so the reader stays in place after rows are appended.
						mListView.setSelection(mLastItem);
						// An empty list is hidden and sRow is left unchanged; otherwise sRow moves
						// one page on, e.g. from 1 to 21 if PER_NUMS were 20.
						if (mEntityList.size() < 1) {
							mListView.setVisibility(View.GONE);
						} else {
							sRow += StaticParam.PER_NUMS; // 自增行起始基数
							mListView.setVisibility(View.VISIBLE);
						}
					} else {
						// 数据量不够
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("BaseFragment - Handler handler - Exception",
							String.valueOf(e.getLocalizedMessage()));
				}
				break;
			default:
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	private Thread mThread;
	/**
	 * Handed by reference to the adapter and changed only on the main thread, in initLoadData and
	 * handler.
	 */
	private List<WebMainNewsEntity> mEntityList = new ArrayList<WebMainNewsEntity>();// 数据绑定List
	// 以下是头部滚动图片需要使用的定义
	private List<WebMainNewsEntity> mEntityListFocus = new ArrayList<WebMainNewsEntity>();// 滚动图片绑定List
	/** 滚动图片区域控件 **/
	private SlideImageLayout mSlideLayout;

	private ViewGroup mImageCircleViewGroup;
	/** 滚动资讯标题栏 **/
	private TextView mSlideTitle;

	private ViewPager mViewPager;
	private View mNewsTopLayout;
	private WebNewsAdadter mListViewAdapter;// ListView数据绑定适配器
	private SlideImageAdapter mSlideImageAdapter;
	private LinearLayout mMoreLayout;
	/**
	 * First visible position saved when the bottom was reached; -1 until a load is triggered, and
	 * initLoadData resets it.
	 */
	private int mLastItem = -1;
	/**
	 * 1-based first row of the next page request; -1 blocks scroll-triggered loading, and
	 * initLoadData sets it to 1.
	 */
	private int sRow = -1;
	/** 滚动图片指示控件集合 **/
	private ImageView[] mImageCircleViews;
	/** 当前Context应用上下文-一般为当前Activity对象 **/
	private Context mContext;
	private String listID;
	// 加载等候界面的布局参数
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/** 最新热点滚动列表 **/
	private ArrayList<View> mImagePageViewList = new ArrayList<View>();

	// 最新热点资讯数目
	private final int topNewsNum = 6;
	/**
	 * slideImages, slideTitles and slideUrls each hold five entries, one per slide position.
	 */
	private int[] slideImages = new int[] { R.drawable.web_focus_default,
			R.drawable.web_focus_default, R.drawable.web_focus_default,
			R.drawable.web_focus_default, R.drawable.web_focus_default };
	private int[] slideTitles = new int[] { -1, -1, -1, -1, -1 };
	private String[] slideUrls = new String[] { "", "", "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webnews_item);
		mContext = this;

		// 获取ListID,和标题:
		Bundle bundle = this.getIntent().getExtras();
		// The launching Intent must carry extras, since getExtras returns null without them and
		// getString would then throw.
		this.listID = bundle.getString("listID");
		String title = bundle.getString("title");

		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(title);

		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		this.mListView = (MyListView) this
				.findViewById(R.id.lv_web_main_news);
		// 设置滚动监听,当滚动到底部,自动加载下一页面数据
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads only when the first visible position differs from the one saved at the
				// last load and paging has been set up, so repeated onScroll calls at the same
				// position do not trigger again.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});

		// initLoadData runs first so the footer exists before an adapter is set; initView then
		// sets a new adapter of type NEWS_DJYD over the same mEntityList.
		this.initLoadData();
		this.initView();
	}

	// 初始化scrollLayout区域,其由顶部翻页与底下展示列表构成
	private void initPagesLayout() {
		// 顶部滚动图片的组合否则为空,会出现异常
		initPagesIndicator(); // 初始化顶部滚动图片数据
		// 绑定顶部翻页控件的操作放初始化ListView之前
		this.mListView.addHeaderView(mNewsTopLayout);// 列表加入顶部翻页
	}

	private void initView() {
		this.mListViewAdapter = new WebNewsAdadter(mContext, mEntityList, StaticParam.NEWS_DJYD);
		this.mListView.setAdapter(mListViewAdapter);
	}

	/**
	 * Resets paging to the first row and empties the list. The first call builds the footer and an
	 * adapter, and later calls swap the old footer for a new one. The footer is added before the
	 * first setAdapter, which ListView on older Android versions requires.
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		if (this.mListViewAdapter == null) {
			this.initMoreLayout();
			this.mListViewAdapter = new WebNewsAdadter(mContext, mEntityList, "");
			this.mListView.setAdapter(mListViewAdapter);
		} else {
			this.mListView.removeFooterView(mMoreLayout);
			this.initMoreLayout();
		}
		this.mEntityList.clear();
		this.mListViewAdapter.notifyDataSetChanged();
		this.mListView.setSelection(1);
	}

	/**
	 * 加载更多数据，根据行数
	 * 
	 * @param firstVisibleItem
	 *            第一条需要显示的条目索引号
	 * @param visibleItemCount
	 *            想要获取多少条数据
	 * @param totalItemCount
	 *            数据总和
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The bottom is reached when the last visible row is the last item; e.g. first 12, visible
		// 8, total 20. totalItemCount includes the footer.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {// 当滚动条拉到最底部时
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;// 记录移动到最下边前浏览到的当前项
			// At most one fetch runs at a time; reaching the bottom while the thread is alive
			// starts nothing.
			if (mThread == null || !mThread.isAlive()) { // 之前没有启动过或者之前启动但是已经停止启动启动
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("listID", listID);
							param.put("sRow", sRow);
							// eRow is inclusive, so sRow through sRow + PER_NUMS - 1 covers
							// exactly PER_NUMS rows.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							// Blocking network call on the worker thread; its result is read later
							// by handler on the main thread.
							jsonResult = HttpComm.getData("wGetNewsList", param);
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mThread.start();
			}
		}
	}

	// 添加进ListView列表底部的正在加载view
	private void initMoreLayout() {
		// Builds a new footer on each call and attaches it to mListView; initLoadData removes any
		// previous footer first.
		this.mMoreLayout = new LinearLayout(mContext);
		// Minimum height and padding are in pixels, not density-independent units.
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar _pb = new ProgressBar(mContext);
		// 进度条右侧留15px间距
		_pb.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(_pb, mLoadingLayoutParams);
		TextView textView = new TextView(mContext);
		textView.setText("20条载入中...");
		mMoreLayout.addView(textView, mLoadingLayoutParams);
		this.mListView.addFooterView(mMoreLayout);
	}

	/**
	 * 初始化顶部翻页小圆点集合与顶部翻页地址集,这里需要先进行设置才能绑定顶部翻页
	 * 
	 */
	private void initPagesIndicator() {
		// 初始化mNewsTopLayout
		this.mNewsTopLayout = this.getLayoutInflater().inflate(
				R.layout.web_main_newstop, null);
		// The pager shows the views in mImagePageViewList through SlideImageAdapter, and
		// ImagePageChangeListener keeps the title and dots in step with the page.
		this.mViewPager = (ViewPager) mNewsTopLayout
				.findViewById(R.id.image_slide_page);
		// 小圆点View组
		this.mImageCircleViewGroup = (ViewGroup) mNewsTopLayout
				.findViewById(R.id.layout_circle_images);
		this.mSlideTitle = (TextView) mNewsTopLayout
				.findViewById(R.id.tvSlideTitle);
		// 初始化顶部翻页轮询适配器
		this.mSlideImageAdapter = new SlideImageAdapter(this.mImagePageViewList);
		// 顶部翻页滚动监听
		this.mViewPager.setAdapter(mSlideImageAdapter);
		this.mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	/**
	 * 营销点页篇滚动Change监听器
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
			// 指示图标轮换函数
			mSlideLayout.setPageIndex(index);
			// index is used directly on both mEntityListFocus and mImageCircleViews, so it must be
			// valid for each.
			mSlideTitle.setText(mEntityListFocus.get(index).getTitle());
			// Each pass marks the selected dot and resets the others; e.g. index 2 with four dots
			// leaves dot 2 selected and dots 0, 1 and 3 normal.
			for (int i = 0; i < mImageCircleViews.length; i++) {
				// 当前项变成选中状态
				mImageCircleViews[index]
						.setBackgroundResource(R.drawable.web_indicator_dot_selected);
				if (index != i) {
					mImageCircleViews[i]
							.setBackgroundResource(R.drawable.web_indicator_dot_normal);
				}
			}
		}
	}
}
