package com.zenvilix.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The body view of a document (layout doc_view, doc_collapse_tv).
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
