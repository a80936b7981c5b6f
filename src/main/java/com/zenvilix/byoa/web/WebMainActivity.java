/*
 * Hosts a four-page news section made of three parts: a horizontally scrolling row of tab titles
 * from R.array.WebMenuItem, a ViewPagerCompat with four fragments, and an indicator image under
 * the tabs. Tab taps move the pager, and the pager's listener moves the indicator, scrolls the tab
 * row and recolors the titles, so both paths end in setMenuClickChange. The indicator follows a
 * drag through zero-duration TranslateAnimations. beginPosition, endPosition, currentFragmentIndex
 * and isEnd are shared state across the three listener callbacks. Tabs and indicator line up
 * because both widths come from the screen width divided by slideMenuNum.
 */
package com.zenvilix.byoa.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilix.byoa.R;
import com.zenvilix.byoa.view.ViewPagerCompat;
import com.zenvilix.byoa.web.adapter.NewsFragmentPagerAdapter;
import com.zenvilix.byoa.web.fragment.DjydFragment;
import com.zenvilix.byoa.web.fragment.DwgkFragment;
import com.zenvilix.byoa.web.fragment.XwpdFragment;
import com.zenvilix.byoa.web.fragment.XxjyFragment;
import com.zenvilix.common.ExitApplication;

import java.util.ArrayList;

/**
 * 栏目主页面，顶部导航与 ViewPager 联动
 * 
 */
@SuppressLint("NewApi")
public class WebMainActivity extends FragmentActivity implements
		View.OnClickListener {
	private Context _context;

	private static boolean isLeave = false;
	@SuppressWarnings("unused")
	private static final String TAG = "zz";

	private ViewPagerCompat mMenuPager;
	private HorizontalScrollView mMenuHorizontalScrollView;
	private LinearLayout mMenuLinearLayout;
	private ImageView mMenuImageView; // 导航图片
	private String[] menuItems;
	private static SharedPreferences pref;
	private boolean isEnd;
	private int currentFragmentIndex;
	private int endPosition;
	private int beginPosition;
	private String updateNewUrl;
	private int mMenuItemWidth, mScreenWidth;
	private ArrayList<Fragment> mMenuFragments;

	@SuppressLint({ "CommitPrefEdits", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_webmain);
		_context = this;
		initeViews();

	}

	/**
	 * Number of tabs that fit across the screen; the tab width and the indicator width are both
	 * the screen width divided by this value.
	 */
	private final float slideMenuNum = 4.0f;

	private void initeViews() {

		initPagesNews();

	}

	// 初始化新闻页面
	private void initPagesNews() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;

		mMenuHorizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.web_main_menu);

		mMenuLinearLayout = (LinearLayout) this
				.findViewById(R.id.web_main_menu_title);
		mMenuImageView = (ImageView) this.findViewById(R.id.web_main_menu_img);
		// Rounded to the nearest pixel: a 1080-pixel screen gives (int)(270.0 + 0.5) = 270, and a
		// 1082-pixel screen gives (int)(270.5 + 0.5) = 271.
		mMenuItemWidth = (int) (mScreenWidth / slideMenuNum + 0.5f);
		mMenuImageView.getLayoutParams().width = mMenuItemWidth;
		mMenuPager = (ViewPagerCompat) this.findViewById(R.id.web_main_news);

		initNav();
		initViewPager();

	}

	/**
	 * 初始化顶部工具栏
	 */
	private void initNav() {
		menuItems = getResources().getStringArray(R.array.WebMenuItem);
		for (int i = 0; i < menuItems.length; i++) {
			RelativeLayout _container = new RelativeLayout(this);

			TextView _tv = new TextView(this);
			_tv.setText(menuItems[i]);
			_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
			RelativeLayout.LayoutParams _rlTvParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			_rlTvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			_container.addView(_tv, _rlTvParams);

			// 初始化 每个nav的宽度 (屏幕宽度的 1/4 )
			mMenuLinearLayout.addView(_container, (int) (mScreenWidth
					/ slideMenuNum + 0.5f), 60);
			_container.setOnClickListener(this);
			// The tag is the tab's index, read back in onClick as the page to show and compared in
			// setMenuClickChange.
			_container.setTag(i);
		}
	}

	// 初始化主要内容，viewpager
	private void initViewPager() {
		mMenuFragments = new ArrayList<Fragment>();
		Fragment _tf = null;
		// Pages 0 to 3 are created in this order, so the order of titles in the string array must
		// match it for tab and page to agree.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				_tf = new XwpdFragment();
			} else if (i == 1) {
				_tf = new DjydFragment();
			} else if(i==2){
				_tf = new DwgkFragment();
			} else if(i==3){
				_tf = new XxjyFragment();
			}
			 mMenuFragments.add(_tf);
		}
		NewsFragmentPagerAdapter fragmentPagerAdapter = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), mMenuFragments);
		mMenuPager.setAdapter(fragmentPagerAdapter);

		fragmentPagerAdapter.setFragments(mMenuFragments);

		mMenuPager.setOnPageChangeListener(new NewsOnPageChangeListener());
		mMenuPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		setMenuClickChange(v);
		// Recolors the tabs immediately, then switches the page; a resulting page change then
		// reaches onPageSelected, which moves the indicator and recolors again.
		mMenuPager.setCurrentItem((Integer) v.getTag());

	}

	/**
	 * 导航栏点击效果
	 * 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void setMenuClickChange(View v) {
		for (int i = 0; i < mMenuLinearLayout.getChildCount(); i++) {
			RelativeLayout _rl = (RelativeLayout) mMenuLinearLayout
					.getChildAt(i);
			TextView _tv = (TextView) _rl.getChildAt(0);
			// v is always one of these containers, either the clicked one or the one fetched in
			// setMenuPagerChange, so comparing tag references picks out exactly that tab.
			if (_rl.getTag() == v.getTag()) {
				_tv.setTextColor(0xff33b5e5);
				_tv.getPaint().setFakeBoldText(true);
			} else {
				_tv.setTextColor(0xff000000);
				_tv.getPaint().setFakeBoldText(false);

			}
		}
	}

	/**
	 * 切换到另外一页时更新导航栏
	 * 
	 * @param curIndex
	 */
	private void setMenuPagerChange(int curIndex) {
		RelativeLayout _rl = (RelativeLayout) mMenuLinearLayout
				.getChildAt(curIndex);
		setMenuClickChange(_rl);
	}

	/**
	 * ViewPager的滑动监听事件
	 * 
	 */
	public class NewsOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当某页被选中时触发，pageIndex是被选界面索引
		@Override
		public void onPageSelected(int pageIndex) {

			// Moves the indicator from where the last drag left it to the selected tab's left
			// edge; zero duration with fill-after makes it jump and stay there.
			Animation animation = new TranslateAnimation(endPosition,
					mMenuItemWidth * pageIndex, 0, 0);
			beginPosition = mMenuItemWidth * pageIndex;
			currentFragmentIndex = pageIndex;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				mMenuImageView.startAnimation(animation);

				// Scrolls so the tab before the selected one sits at the left edge; for example,
				// page 2 with 270-pixel tabs scrolls to x = 270.
				mMenuHorizontalScrollView.smoothScrollTo(
						((currentFragmentIndex - 1) * mMenuItemWidth), 0);
				setMenuPagerChange(currentFragmentIndex);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				if (currentFragmentIndex == position) {
					// Dragging toward the next page: at page 1 with offset 0.4 and 270-pixel tabs,
					// endPosition = 270 + 108 = 378.
					endPosition = mMenuItemWidth * currentFragmentIndex
							+ (int) (mMenuItemWidth * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					// Dragging back: position is one below the current page, so at page 1,
					// position 0 and offset 0.6, endPosition = 270 - (int)(270 * 0.4) = 162.
					endPosition = mMenuItemWidth * currentFragmentIndex
							- (int) (mMenuItemWidth * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mMenuImageView.startAnimation(mAnimation);
				mMenuHorizontalScrollView.invalidate();
				// The next frame starts where this one ended, so the indicator moves in small
				// contiguous steps.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// States 1 and 2 are ViewPager's dragging and settling states. Tracking runs only
			// while dragging; once the finger lifts, isEnd stops onPageScrolled from moving the
			// indicator.
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * (mMenuItemWidth);
				// While settling, the indicator is snapped onto the current tab with a 1 ms
				// animation, and endPosition is reset to that tab's left edge so the next drag
				// starts from it.
				if (mMenuPager.getCurrentItem() == currentFragmentIndex) {
					mMenuImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							mMenuItemWidth * currentFragmentIndex, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mMenuImageView.startAnimation(animation);

					mMenuHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * mMenuItemWidth;
				}
			}
		}
	}

}
