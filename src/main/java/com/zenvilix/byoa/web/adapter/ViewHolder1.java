/*
 * Holds one row's check box and text view so they can be reused.
 */
package com.zenvilix.byoa.web.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder1 {
	CheckBox checkBox;
	TextView textView;
}
