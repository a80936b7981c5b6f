package com.zenvilix.byoa.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The news list of the portal's pages.
 */
public class MyListView extends ListView {
	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
