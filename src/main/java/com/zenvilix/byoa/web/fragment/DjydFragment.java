/*
 * Shows a news page made of a swipeable image carousel above a sectioned news list. onCreate
 * measures the screen width and a 180 dp height. onCreateView inflates the layout once, builds the
 * carousel header and list adapter, and starts a worker thread. That thread requests the section
 * data through HttpComm, stores the reply in jsonResult and posts a message. The handler then
 * parses the reply on the handler's thread into carousel pages, indicator dots and five titled
 * list sections, and notifies both adapters. A tap on the carousel opens WebNewsInfoActivity for
 * the focus item on the current page, and changing pages updates the caption and dots.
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

/**
 * Implements ChildViewPager.OnSingleTouchListener so a tap on the carousel pager reaches
 * onSingleTouch below.
 */
public class DjydFragment extends Fragment implements ChildViewPager.OnSingleTouchListener {
	
	private Context mContext;
	
	private MyListView mListView;

	/**
	 * Header view inflated from web_news_top and added to the list; it holds the pager, the dot
	 * container and the caption TextView.
	 */
	private View mNewsTopLayout;
	private ChildViewPager mViewPager;
	private ViewGroup mImageCircleViewGroup;
	/**
	 * One dot per focus item, indexed by page position, so that onPageSelected can highlight dot
	 * item.
	 */
	private ImageView[] mImageCircleViews;
	
	// 自定义控件对象，用于调用方法
	private SlideImageLayout mSlideLayout;
	/**
	 * Pages of the carousel; SlideImageAdapter is built over this list, and pages appended here
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<View> mImagePageViewList = new ArrayList<View>();
	private SlideImageAdapter mSlideImageAdapter;

	private WebNewsAdadter mListViewAdapter;
	/**
	 * Screen width and 180 dp in pixels; both are sent in the request as the focus image size.
	 */
	private int focusW;
	private int focusH;
	// 菜单Seq
	private String menuSeq = "";
	/**
	 * Written by the worker thread in loadingData and read in handleMessage; the message is sent
	 * only after the assignment, so the handler sees the finished reply.
	 */
	private JSONObject jsonResult;
	private String menuListID = "";
	/**
	 * Kept so that loadingData does not start a second download while one is still running.
	 */
	private Thread mThread;
	// 消息
	private static final int MESSAGE_CODE = 1;
	private List<WebMainNewsEntity> mEntityList = new ArrayList<WebMainNewsEntity>();
	/**
	 * Cached root so that later onCreateView calls reuse the same view and its loaded data instead
	 * of inflating and downloading again.
	 */
	private View fragmentView = null;

	/**
	 * Created with the fragment, so handleMessage runs on that thread's looper, where the views
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE: {
				try {
					// Only errorCode 0 is handled; a null reply or any other code leaves the page
					// empty, with nothing logged.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONObject result = jsonResult.getJSONObject("result");
						// The focus array is optional, but "DJYD" below is read with
						// getJSONObject, which throws if it is absent; the carousel would then be
						// filled while the list stays empty.
						if (!result.isNull("focus")) {
							// 焦点图
							JSONArray focus = result.getJSONArray("focus");
							for (int i = 0; i < focus.length(); i++) {
								JSONObject _perRow = (JSONObject) focus.get(i);
								WebMainNewsEntity _wmne = new WebMainNewsEntity();
								_wmne.setNewsID(_perRow.getString("newsID"));
								_wmne.setTitle(_perRow.getString("title"));
								_wmne.setImage(_perRow.getString("image"));
								// Focus items always get click "4", whatever the reply holds.
								_wmne.setClick("4");
								// Duplicates are skipped according to WebMainNewsEntity.equals.
								if (!mEntityListFocus.contains(_wmne)) {
									mEntityListFocus.add(_wmne);
								}
							}

							mSlideLayout = new SlideImageLayout(mContext, mEntityListFocus);
							mSlideLayout.setCircleImageLayout(mEntityListFocus.size());
							// 设置轮换图片
							mImageCircleViews = new ImageView[mEntityListFocus.size()];

							// Builds one page and one 10 by 10 dot per focus entry, so index i of
							// the pager, mImageCircleViews and mEntityListFocus all refer to the
							// same item.
							for (int i = 0; i < mEntityListFocus.size(); i++) {
								mImagePageViewList.add(mSlideLayout.getSlideImageLayout(mEntityListFocus.get(i).getImage()));
								
								mImageCircleViews[i] = mSlideLayout.getCircleImageView(i);
								mImageCircleViewGroup.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
							}
							// Guards against an empty focus array; it is the caption for page 0
							// before any swipe.
							if (!mEntityListFocus.isEmpty()) {
								mSlideTitle.setText(mEntityListFocus.get(0).getTitle());
							}
							mSlideImageAdapter.notifyDataSetChanged();
						}
						// Each of the five sections gets a header row first, then its news rows,
						// in a fixed order.
						JSONObject jb = result.getJSONObject("DJYD");
						
						// 组织要闻
						WebMainNewsEntity wmne1 = new WebMainNewsEntity();
						// A section header is marked by newsID "---", an empty date and click "1"
						// to "5" for its position; it is added without the contains check, so
						// every section shows a header even when its array is empty.
						wmne1.setNewsID("---");
						wmne1.setTitle("组织要闻");
						wmne1.setPubDate("");
						wmne1.setClick("1");
						mEntityList.add(wmne1);
						JSONArray array1 = jb.getJSONArray("NEWS_DJYD_ZZYW");
						for (int i = 0; i < array1.length(); i++) {
							JSONObject _perRow = (JSONObject) array1.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							// News rows take their click value from newsCID, unlike the fixed
							// numbers on header rows.
							_wmne.setClick(_perRow.getString("newsCID"));
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}
						// 纪检信息
						WebMainNewsEntity wmne2 = new WebMainNewsEntity();
						wmne2.setNewsID("---");
						wmne2.setTitle("纪检信息");
						wmne2.setPubDate("");
						wmne2.setClick("2");
						mEntityList.add(wmne2);
						JSONArray array2 = jb.getJSONArray("NEWS_DJYD_JJXX");
						for (int i = 0; i < array2.length(); i++) {
							JSONObject _perRow = (JSONObject) array2.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							_wmne.setClick(_perRow.getString("newsCID"));
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}
						// 宣传动态
						WebMainNewsEntity wmne3 = new WebMainNewsEntity();
						wmne3.setNewsID("---");
						wmne3.setTitle("宣传动态");
						wmne3.setPubDate("");
						wmne3.setClick("3");
						mEntityList.add(wmne3);
						JSONArray array3 = jb.getJSONArray("NEWS_DJYD_XCDT");
						for (int i = 0; i < array3.length(); i++) {
							JSONObject _perRow = (JSONObject) array3.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							_wmne.setClick(_perRow.getString("newsCID"));
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}
						// 统一战线
						WebMainNewsEntity wmne4 = new WebMainNewsEntity();
						wmne4.setNewsID("---");
						wmne4.setTitle("统一战线");
						wmne4.setPubDate("");
						wmne4.setClick("4");
						mEntityList.add(wmne4);
						JSONArray array4 = jb.getJSONArray("NEWS_DJYD_TYZX");
						for (int i = 0; i < array4.length(); i++) {
							JSONObject _perRow = (JSONObject) array4.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							_wmne.setClick(_perRow.getString("newsCID"));
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}
						// 农村工作
						WebMainNewsEntity wmne5 = new WebMainNewsEntity();
						wmne5.setNewsID("---");
						wmne5.setTitle("农村工作");
						wmne5.setPubDate("");
						wmne5.setClick("5");
						mEntityList.add(wmne5);
						JSONArray array5 = jb.getJSONArray("NEWS_DJYD_NCGZ");
						for (int i = 0; i < array5.length(); i++) {
							JSONObject _perRow = (JSONObject) array5.get(i);
							WebMainNewsEntity _wmne = new WebMainNewsEntity();
							_wmne.setNewsID(_perRow.getString("newsID"));
							_wmne.setTitle(_perRow.getString("title"));
							_wmne.setPubDate(_perRow.getString("timestamp"));
							_wmne.setClick(_perRow.getString("newsCID"));
							if (!mEntityList.contains(_wmne))
								mEntityList.add(_wmne);
						}

						// One refresh after all five sections are appended; for example, arrays of
						// 3, 0, 2, 1 and 4 rows give 5 headers plus 10 news rows, 15 entries.
						mListViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Entries added before the failing field stay in the lists, but this adapter
					// refresh is skipped.
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				} catch (Exception e) {
					Log.e("BaseFragment - Handler handler - Exception", String.valueOf(e.getLocalizedMessage()));
				}
				break;
			}
			default:
				// Only MESSAGE_CODE is ever sent, so this branch logs an unexpected message.
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}

		}
	};

	// 轮换图参数
	// 轮换图图片
	private final int topNewsNum = 6;
	private int[] slideImages = { R.drawable.web_focus_default, R.drawable.web_focus_default, R.drawable.web_focus_default,
			R.drawable.web_focus_default, R.drawable.web_focus_default };
	// 轮换图标题
	private int[] slideTitles = { -1, -1, -1, -1, -1 };
	// 轮换图链接
	private String[] slideUrls = { "", "", "", "", "" };	
	// 文章标题
	private TextView mSlideTitle = null;

	// 标签对应实体信息List
	private List<WebMainNewsEntity> mEntityListFocus = new ArrayList<WebMainNewsEntity>();

	/**
	 * getActivity is already attached here, so the context and display metrics can be read before
	 * the super call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 获取上下文
		this.mContext = getActivity();

		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		focusW = dm.widthPixels;
		focusH = DensityUtil.dip2px(mContext, 180);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A view can have only one parent, so the cached view is detached from its old container
		// before the framework adds it again.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
		} else {
			fragmentView = inflater.inflate(R.layout.web_main_newslist, null);
			mListView = (MyListView) fragmentView.findViewById(R.id.lv_web_main_news);
			// The header is added before setAdapter, an order that older ListView versions
			// require.
			this.initPagesLayout();
			mListViewAdapter = new WebNewsAdadter(getActivity(), mEntityList, StaticParam.NEWS_DJYD);
			mListView.setAdapter(mListViewAdapter);

			// 首次加载数据
			loadingData();
		}

		return fragmentView;
	}

	/**
	 * 初始化页面
	 * 
	 */
	private void initPagesLayout() {
		this.initPagesIndicator();
		mListView.addHeaderView(mNewsTopLayout);
	}

	/**
	 * 清空列表数据并定位到第一条
	 * 
	 */
	private void initLoadData() {
		mEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();

		mListView.setSelection(1);
	}

	/**
	 * 获取网络数据
	 * 
	 */
	private void loadingData() {
		Log.d(this.toString(), "开线程去下载网络数据");

		// If a download is still alive, the call does nothing.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						JSONObject param = new JSONObject();
						param.put("sectionCode", StaticParam.NEWS_DJYD);
						// Requests rows 1 to 25 of the section, together with focus images sized
						// to the values measured in onCreate.
						param.put("sRow", 1);
						param.put("eRow", 25);
						param.put("hasFocus", true);
						param.put("focusW", focusW);
						param.put("focusH", focusH);
						// Blocking network call, kept off the main thread.
						jsonResult = HttpComm.getData("wGetNewsSection", param);

						Message localMessage = new Message();
						localMessage.what = MESSAGE_CODE;
						// Reached only if getData returns without throwing; on an exception only a
						// stack trace is printed and the page stays empty.
						handler.sendMessage(localMessage);
					} catch (Exception localException) {
						localException.printStackTrace();
					}
				}
			};
			mThread.start();
		}
	}

	/**
	 * 初始化轮换图标指示器
	 * 
	 */
	private void initPagesIndicator() {
		mNewsTopLayout = getActivity().getLayoutInflater().inflate(R.layout.web_news_top, null);
		mViewPager = (ChildViewPager) mNewsTopLayout.findViewById(R.id.image_slide_page);
		mImageCircleViewGroup = (ViewGroup) mNewsTopLayout.findViewById(R.id.layout_circle_images);
		mSlideTitle = (TextView) mNewsTopLayout.findViewById(R.id.tvSlideTitle);

		// The adapter shares mImagePageViewList, which the handler fills later.
		mSlideImageAdapter = new SlideImageAdapter(mImagePageViewList);
		mViewPager.setAdapter(mSlideImageAdapter);
		// 轮换图控件单击监听处理
		mViewPager.setOnSingleTouchListener(this);
		// 轮换图控件滑动监听处理
		mViewPager.setOnPageChangeListener(new DjydFragment.ImagePageChangeListener());
	}

	// 轮换图控件单击监听
	@Override
	public void onSingleTouch() {
		Intent intent = new Intent();
		// Relies on pages and mEntityListFocus sharing positions; the current pager item selects
		// the news id sent as the "id" extra.
		String id = mEntityListFocus.get(mViewPager.getCurrentItem()).getNewsID();
		intent.setClass(mContext, WebNewsInfoActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	// 轮换图控件滑动监听处理
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int page) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Updates the caption, the layout's page index and the dots; for item 2 of 4, dot 2 is set
		 * to selected and dots 0, 1 and 3 to normal.
		 */
		@Override
		public void onPageSelected(int item) {
			// 设置轮换图文字
			mSlideLayout.setPageIndex(item);
			mSlideTitle.setText(mEntityListFocus.get(item).getTitle());
			// 设置图标点
			for (int i = 0; i < mImageCircleViews.length; i++) {
				// Reapplied on every pass; the item != i check keeps the selected dot from being
				// reset.
				mImageCircleViews[item].setBackgroundResource(R.drawable.web_indicator_dot_selected);
				if (item != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.web_indicator_dot_normal);
				}
			}
		}
	}
}
