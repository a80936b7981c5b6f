package com.zenvilix.byoa.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenvilix.byoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tab pages: a row of titles over a pager of the fragments that the subclass supplies.
 * Tapping a title or swiping shows that page; the title of the page shown is marked selected.
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	protected ViewPager mPager;
	protected ViewGroup mIndicator;
	protected List<TabInfo> mTabs = new ArrayList<TabInfo>();

	/** Adds the tabs in order and returns the index of the one to show first. */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		int start = supplyTabs(mTabs);
		mIndicator = (ViewGroup) findViewById(R.id.pagerindicator);
		for (int i = 0; i < mTabs.size(); i++) {
			final int index = i;
			TextView title = (TextView) getLayoutInflater().inflate(R.layout.title_flow_indicator, mIndicator, false);
			title.setText(mTabs.get(i).name);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			mIndicator.addView(title);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(mTabs.size());
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(IndicatorFragmentActivity.this, mTabs.get(position).fragmentClass.getName());
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		});
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(start);
		onPageSelected(start);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			mIndicator.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** One tab: its title and the fragment that shows it (the id only names it for the caller). */
	public static class TabInfo {
		public final String name;
		public final Class<?> fragmentClass;

		public TabInfo(int id, String name, Class<?> fragmentClass) {
			this.name = name;
			this.fragmentClass = fragmentClass;
		}
	}
}
