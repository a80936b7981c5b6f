/*
 * Holds a row's text and image views for reuse.
 */
package com.zenvilix.byoa.web.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder3 {
	TextView textView;
	ImageView imageView;
}
