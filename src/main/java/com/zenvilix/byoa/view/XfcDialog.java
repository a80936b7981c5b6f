/*
 * Prompts the user to enable the floating-window feature, using the dialog_xfc layout with two
 * tips whose bracketed button labels are colored through HTML font tags. Taps on 去设置 and 不再提示 go
 * to the confirm and cancel listeners with an empty string, and the dialog then dismisses itself.
 */
package com.zenvilix.byoa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenvilix.byoa.R;

public class XfcDialog extends Dialog {
	private OnConfirmListener conListener;
	private OnCancleListener canListener;
	private TextView tv_cancle, tv_confirm,tv_tip_set,tv_tip_cancle;

	public XfcDialog(Context context, int themeResId,
			OnConfirmListener conListener, OnCancleListener canListener) {
		super(context, themeResId);
		this.conListener = conListener;
		this.canListener = canListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_xfc);
		tv_tip_set=(TextView)findViewById(R.id.tv_tip_set);
		tv_tip_cancle=(TextView)findViewById(R.id.tv_tip_cancle);
		// Html.fromHtml turns the font tag into a colored span, so only the bracketed label
		// changes color and the rest of the tip keeps the view's color.
		tv_tip_set.setText(Html.fromHtml("点击 <font color=\"#1090ef\">【去设置】</font>开启悬浮窗功能"));
		tv_tip_cancle.setText(Html.fromHtml("点击 <font color=\"#c7c8c9\">【不再提示】</font>忽略本次提醒"));
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_confirm.setOnClickListener(confirmClickListener);
		tv_cancle.setOnClickListener(cancleClickListener);
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener runs before dismiss, so it can still act while the dialog is on screen.
			conListener.confirm(String.valueOf(""));
			dismiss();
		}
	};

	private View.OnClickListener cancleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			canListener.cancle(String.valueOf(""));
			dismiss();
		}
	};

	public interface OnConfirmListener {
		void confirm(String text);
	}

	public interface OnCancleListener {
		void cancle(String text);
	}

}
