package com.zenvilix.byoa.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenvilix.byoa.R;
import com.zenvilix.byoa.entity.WebMainNewsEntity;
import com.zenvilix.common.DensityUtil;

import java.util.List;

/**
 * Builds the views of a news slideshow: one page per focus item, showing its image from the
 * server, and one dot per page, of which the current page's is marked.
 */
public class SlideImageLayout {
	private Context context;
	private List<WebMainNewsEntity> newsList;
	private ImageView[] circleImageViews;
	private int pageIndex = 0;

	public SlideImageLayout(Context context, List<WebMainNewsEntity> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	/** A page: the image at imageUrl, the default picture until it has loaded. */
	public View getSlideImageLayout(String imageUrl) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(imageUrl).placeholder(R.drawable.web_focus_default).into(imageView);
		return imageView;
	}

	public void setCircleImageLayout(int count) {
		circleImageViews = new ImageView[count];
	}

	/** The dot of page index, marked when that page is the current one. */
	public ImageView getCircleImageView(int index) {
		ImageView dot = new ImageView(context);
		dot.setBackgroundResource(index == pageIndex ? R.drawable.web_indicator_dot_selected
				: R.drawable.web_indicator_dot_normal);
		circleImageViews[index] = dot;
		return dot;
	}

	/** The view, width x height dp, in a layout that spaces it from its neighbours. */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, width),
				DensityUtil.dip2px(context, height));
		int margin = DensityUtil.dip2px(context, 4);
		params.setMargins(margin, 0, margin, 0);
		layout.addView(view, params);
		return layout;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}
}
