/*
 * Draws a header view over the top of the expandable list without adding it as a child. On every
 * scroll and layout, configureHeaderView maps the first visible flat position to a group and
 * child, asks the adapter for a state and places the header. dispatchDraw then paints the header
 * after the list's own rows. setHeaderView must be called and the adapter must implement
 * PersonHeaderAdapter before any header is shown.
 */
package com.zenvilix.byoa.person;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list of the address book whose current group header stays pinned at the top while
 * that group's rows scroll under it; the next group's header pushes it up.
 */
public class ManagementListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Gives the pinned header's state for the first visible row (childPosition -1 is the group
	 * row): 0 hidden, 1 shown at the top, 2 pushed up by the next group; and fills it.
	 */
	public interface PersonHeaderAdapter {
		int getPersonHeaderState(int groupPosition, int childPosition);

		void configurePersonHeader(View header, int groupPosition, int childPosition, int alpha);
	}

	private View headerView;
	private boolean headerVisible;
	private PersonHeaderAdapter headerAdapter;

	public ManagementListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling, so another setOnScrollListener call would replace
		// this and stop the header from following the scroll.
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		// Layout params are set here because the header never goes through addView, and
		// measureChild needs them.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement PersonHeaderAdapter makes this cast throw
		// ClassCastException.
		headerAdapter = (PersonHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	private void configureHeaderView(int position) {
		// For a list header or footer the packed value is the null position, and
		// getPackedPositionGroup then gives -1, which hides the header below.
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		if (headerView == null || headerAdapter == null || group < 0) {
			headerVisible = false;
			return;
		}
		int child = getPackedPositionChild(packed);
		int state = headerAdapter.getPersonHeaderState(group, child);
		int height = headerView.getMeasuredHeight();
		int y = 0;
		// In state 2 the header slides up with the first row's bottom edge. For example, with
		// height 40 and a bottom at 25, y is -15 and the header spans -15 to 25.
		if (state == 2 && getChildCount() > 0 && getChildAt(0).getBottom() < height) {
			y = getChildAt(0).getBottom() - height;
		}
		headerVisible = state != 0;
		if (headerVisible) {
			// Alpha shrinks as the header slides, 255*(40-15)/40 = 159 in the example above. A
			// zero height gives 255 and avoids dividing by zero.
			headerAdapter.configurePersonHeader(headerView, group, child, height == 0 ? 255 : 255 * (height + y) / height);
			headerView.layout(0, y, headerView.getMeasuredWidth(), height + y);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn after super.dispatchDraw, so it covers the top rows rather than
			// sitting under them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
