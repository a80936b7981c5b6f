/*
 * Shows a study-and-education news section: a background thread fetches rows 1–20 of the section,
 * plus focus images, in one request. It stores the reply in the shared jsonResult field and posts
 * message 1 to a Handler. The Handler, on the main thread, fills the list with four titled groups
 * and, when a slide header was built, the focus slideshow. onCreate must run before loadingData
 * because the request sends the focus image size computed there. The inflated view is kept and
 * reused, so the fetch happens only on the first onCreateView.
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

public class XxjyFragment extends Fragment 
{
	/**
	 * Compared with "0" in onCreateView to decide whether the list gets the slideshow header.
	 */
	private String menuSeq = "";
	@SuppressWarnings("unused")
	private String menuListID = "";
	private Context mContext;
	private ViewPager mViewPager;
	private MyListView mListView;
	private WebNewsAdadter mListViewAdapter;
	/**
	 * Backing list handed to the list adapter; it is changed only inside handleMessage, so
	 * additions happen on the Handler's thread before notifyDataSetChanged.
	 */
	private List<WebMainNewsEntity> mEntityList = new ArrayList<WebMainNewsEntity>();
	private View mNewsTopLayout;
	/**
	 * Cached root view; once set, later onCreateView calls return it instead of inflating again.
	 */
	private View fragmentView = null;
	private ViewGroup mImageCircleViewGroup;
	private ImageView[] mImageCircleViews;
	private final int topNewsNum = 6;
	/**
	 * Written by the worker thread and read by handleMessage; the message is sent only after the
	 * assignment, so the Handler sees the new reply.
	 */
	private JSONObject jsonResult;
	/**
	 * Focus image size asked of the server: full screen width in pixels by 180 dp converted to
	 * pixels.
	 */
	private int focusW,focusH;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		mContext = getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		focusW = dm.widthPixels;
		focusH = DensityUtil.dip2px(mContext, 180.0F);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		if (fragmentView != null) //去除重复加载视图
		{
			// A view can have only one parent, so the cached view is detached from its old
			// container before the caller attaches it again.
			ViewGroup parent = (ViewGroup)fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		} 
		else 
		{
			// Reaching this branch means first creation, so the list, adapter and data load are
			// set up exactly once per fragment instance.
			fragmentView = inflater.inflate(R.layout.web_main_newslist, null);
			mListView = (MyListView)fragmentView.findViewById(R.id.lv_web_main_news);
			// The slide header is built only when menuSeq is "0"; the focus branch of
			// handleMessage runs only then.
			if (menuSeq.equals("0")) 
				initPagesLayout();
			mListViewAdapter = new WebNewsAdadter(getActivity(), mEntityList, StaticParam.NEWS_XXJY);
			// Any header from initPagesLayout is already added at this point, before setAdapter.
			mListView.setAdapter(mListViewAdapter);
			loadingData();
		}
		return fragmentView;
	}
	private void initPagesLayout() 
	{
		// Must run first: it inflates mNewsTopLayout, which is null until then and is what
		// addHeaderView receives.
		initPagesIndicator();
		mListView.addHeaderView(mNewsTopLayout);
	}
	@SuppressWarnings("unused")
	private void initLoadData() 
	{
		mEntityList.clear();
		mListViewAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	private Thread mThread;
	private void loadingData()
	{
		Log.d(this.toString(), "开线程去下载网络数据");
	    // A fetch still running makes this call do nothing, so at most one request is in flight.
	    if((mThread==null)||(!mThread.isAlive()))
	    {
	        mThread = new Thread()
	    	{
		    	@Override
				public void run()
		    	{
		    		try
		    		{
		    			JSONObject param = new JSONObject();
		    			param.put("sectionCode", StaticParam.NEWS_XXJY);
		    			// Row window 1 to 20 with hasFocus true, so one reply carries both list
		    			// rows and focus images.
		    			param.put("sRow",1);
		    			param.put("eRow",20);
		    			param.put("hasFocus", true);
		    			param.put("focusW", focusW);
		    			param.put("focusH", focusH);
		    			jsonResult = HttpComm.getData("wGetNewsSection", param);
		    			Message message = new Message();
		                message.what = 1;
		                handler.sendMessage(message);
                    }
		    		catch(Exception e)
		    		{
		                // On failure only the stack trace is printed and no message is posted, so
		                // the list stays as it was.
		                e.printStackTrace();
                    }
		        }
	    	};
	        mThread.start();
	    }
	}
	/**
	 * Created with the fragment on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 1:
					try
		    		{
						// A null reply or a nonzero errorCode leaves the list unchanged.
						if (jsonResult != null&&jsonResult.getInt("errorCode")==0)
				    	{
							JSONObject result = jsonResult.getJSONObject("result");
							
							// mNewsTopLayout is non-null only when the header was built, so focus
							// data is ignored otherwise.
							if (!result.isNull("focus") && mNewsTopLayout != null)
							{
								//读取焦点图数据
								JSONArray focus = result.getJSONArray("focus");
								JSONObject _perRow;
					    		WebMainNewsEntity _wmne;
								for (int i = 0;i<focus.length();i++)
								{
									_perRow = (JSONObject)focus.get(i);
									_wmne = new WebMainNewsEntity();
					        		_wmne.setNewsID(_perRow.getString("newsID"));
					        		_wmne.setTitle(_perRow.getString("title"));
					        		_wmne.setImage(_perRow.getString("image"));
					        		if (!mEntityListFocus.contains(_wmne))
					        			mEntityListFocus.add(_wmne);
								}
								//设置焦点图片点数、更新焦点图片数据、
								mSlideLayout = new SlideImageLayout(mContext,mEntityListFocus);
								mSlideLayout.setCircleImageLayout(mEntityListFocus.size());
								mImageCircleViews = new ImageView[mEntityListFocus.size()];
								int len = mEntityListFocus.size();
								for(int i=0; i<len; i++)
								{
									mImagePageViewList.add(mSlideLayout.getSlideImageLayout(mEntityListFocus.get(i).getImage()));
									mImageCircleViews[i] = mSlideLayout.getCircleImageView(i);
									mImageCircleViewGroup.addView(mSlideLayout.getLinearLayout(mImageCircleViews[i], 10, 10));
								}
								// The title is set only when at least one focus item is held.
								if (!mEntityListFocus.isEmpty())
									mSlideTitle.setText(mEntityListFocus.get(0).getTitle());
								// mImagePageViewList is the list the slide adapter was built on,
								// so this makes the pager show the pages just added.
								mSlideImageAdapter.notifyDataSetChanged();
							}
							// A missing "XXJY" object or group array throws JSONException. Rows
							// added before the throw stay in mEntityList, but notifyDataSetChanged
							// is not reached.
							JSONObject jb = result.getJSONObject("XXJY");
							//中心组学习
							WebMainNewsEntity top1 = new WebMainNewsEntity();
							top1.setNewsID("---");
							top1.setTitle("中心组学习");
							top1.setPubDate("");
							top1.setClick("1");
							// Title rows are added without the contains check that news rows get.
							mEntityList.add(top1);
							JSONArray array1 = jb.getJSONArray("NEWS_XXJY_ZXZXX");
							JSONObject _perRow;
				    		WebMainNewsEntity _wmne;
				    		for (int i = 0;i<array1.length();i++)
							{
								_perRow = (JSONObject)array1.get(i);
								_wmne = new WebMainNewsEntity();
				        		_wmne.setNewsID(_perRow.getString("newsID"));
				        		_wmne.setTitle(_perRow.getString("title"));
				        		_wmne.setPubDate(_perRow.getString("timestamp"));
				        		_wmne.setClick(_perRow.getString("newsCID"));
				        		// Skips a row already held, as judged by WebMainNewsEntity
				        		// equality, so a news item is listed once even if it comes back
				        		// again.
				        		if (!mEntityList.contains(_wmne))
				        			mEntityList.add(_wmne);
							}
							//理论纵横
				    		WebMainNewsEntity top2 = new WebMainNewsEntity();
				    		top2.setNewsID("---");
				    		top2.setTitle("理论纵横");
				    		top2.setPubDate("");
				    		top2.setClick("2");
				    		mEntityList.add(top2);
				    		JSONArray array2 = jb.getJSONArray("NEWS_XXJY_LLZH");
				    		for (int i = 0;i<array2.length();i++)
							{
								_perRow = (JSONObject)array2.get(i);
								_wmne = new WebMainNewsEntity();
				        		_wmne.setNewsID(_perRow.getString("newsID"));
				        		_wmne.setTitle(_perRow.getString("title"));
				        		_wmne.setPubDate(_perRow.getString("timestamp"));
				        		_wmne.setClick(_perRow.getString("newsCID"));
				        		if (!mEntityList.contains(_wmne))
				        			mEntityList.add(_wmne);
							}
				    		//制度汇编
				    		WebMainNewsEntity top3 = new WebMainNewsEntity();
				    		top3.setNewsID("---");
				    		top3.setTitle("制度汇编");
				    		top3.setPubDate("");
				    		top3.setClick("3");
				    		mEntityList.add(top3);
				    		JSONArray array3 = jb.getJSONArray("NEWS_XXJY_ZDHB");
				    		for (int i = 0;i<array3.length();i++)
							{
								_perRow = (JSONObject)array3.get(i);
								_wmne = new WebMainNewsEntity();
				        		_wmne.setNewsID(_perRow.getString("newsID"));
				        		_wmne.setTitle(_perRow.getString("title"));
				        		_wmne.setPubDate(_perRow.getString("timestamp"));
				        		_wmne.setClick(_perRow.getString("newsCID"));
				        		if (!mEntityList.contains(_wmne))
				        			mEntityList.add(_wmne);
							}
				    		//好书推荐
				    		WebMainNewsEntity top4 = new WebMainNewsEntity();
				    		top4.setNewsID("---");
				    		top4.setTitle("好书推荐");
				    		top4.setPubDate("");
				    		top4.setClick("4");
				    		mEntityList.add(top4);
				    		JSONArray array4 = jb.getJSONArray("NEWS_XXJY_HSTJ");
				    		for (int i = 0;i<array4.length();i++)
							{
								_perRow = (JSONObject)array4.get(i);
								_wmne = new WebMainNewsEntity();
				        		_wmne.setNewsID(_perRow.getString("newsID"));
				        		_wmne.setTitle(_perRow.getString("title"));
				        		_wmne.setPubDate(_perRow.getString("timestamp"));
				        		_wmne.setClick(_perRow.getString("newsCID"));
				        		if (!mEntityList.contains(_wmne))
				        			mEntityList.add(_wmne);
							}
				    		// One notify after all four groups, so the list redraws once per
				    		// reply.
				    		mListViewAdapter.notifyDataSetChanged();
				    	}
		    		}
		    		catch (JSONException e)
		    		{
		    			Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
		    		}
		    		catch (Exception e)
		    		{
		    			// String.valueOf turns a null message into the text "null" before logging.
		    			Log.e("BaseFragment - Handler handler - Exception", String.valueOf(e.getLocalizedMessage()));
		    		}
				break;
				default:
					Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};
	private SlideImageAdapter mSlideImageAdapter;
    /**
     * Page views for the pager, filled in handleMessage; empty until the first reply with focus
     * data.
     */
    private ArrayList<View> mImagePageViewList = new ArrayList<View>();
    private SlideImageLayout mSlideLayout;
    private int[] slideImages = {R.drawable.web_focus_default,R.drawable.web_focus_default,R.drawable.web_focus_default,R.drawable.web_focus_default,R.drawable.web_focus_default};
    private int[] slideTitles = {-1,-1,-1,-1,-1};
    private String[] slideUrls = {"","","","",""};
    private TextView mSlideTitle = null;
    /**
     * Focus items in page order, shared by handleMessage and the page listener, which indexes it
     * by selected page.
     */
    private List<WebMainNewsEntity> mEntityListFocus = new ArrayList<WebMainNewsEntity>();
    private void initPagesIndicator() 
    {
    	// Inflated with no parent because it becomes a list header, not a child of the fragment
    	// layout.
    	mNewsTopLayout = getActivity().getLayoutInflater().inflate(R.layout.web_main_newstop, null);
        mViewPager = (ViewPager)mNewsTopLayout.findViewById(R.id.image_slide_page);
        mImageCircleViewGroup = (ViewGroup)mNewsTopLayout.findViewById(R.id.layout_circle_images);
        mSlideTitle = (TextView)mNewsTopLayout.findViewById(R.id.tvSlideTitle);
        
        mSlideImageAdapter = new SlideImageAdapter(mImagePageViewList);
        mViewPager.setAdapter(mSlideImageAdapter);
        
        mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
    }
    
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener 
    {
    	@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int index) 
		{
			mSlideLayout.setPageIndex(index);
			// The index is valid only because pages and focus items are added in the same order
			// and count.
			mSlideTitle.setText(mEntityListFocus.get(index).getTitle());
			for(int i=0; i<mImageCircleViews.length; i++)
			{
				// Each pass marks the selected dot and resets every other dot. With 3 dots and
				// index 1, dots 0 and 2 end normal and dot 1 selected.
				mImageCircleViews[index].setBackgroundResource(R.drawable.web_indicator_dot_selected);
				if(index != i)
				{
					mImageCircleViews[i].setBackgroundResource(R.drawable.web_indicator_dot_normal);
				}
			}
		}
    }
}
