/*
 * A plain ViewPager subclass; the AttributeSet constructor is the one that layout inflation uses
 * when the pager is declared in XML.
 */
package com.zenvilix.byoa.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a screen's tab pages.
 */
public class ViewPagerCompat extends ViewPager {
	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
