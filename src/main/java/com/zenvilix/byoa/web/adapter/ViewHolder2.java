/*
 * Holds the single text view of a row for reuse.
 */
package com.zenvilix.byoa.web.adapter;

import android.widget.TextView;

class ViewHolder2 {
	 TextView textView;
}
