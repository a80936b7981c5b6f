/*
 * Shows a confirm/cancel dialog built from the dialog_xfc layout and reports each button tap to
 * the listener given at construction. Each tap calls its listener with an empty string and then
 * dismisses the dialog, so the callback runs while the dialog is still showing.
 */
package com.zenvilix.byoa.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvilix.byoa.R;

public class NotificationDialog extends Dialog {
    private OnConfirmListener conListener;
    private OnCancleListener canListener;
    private TextView tv_cancle, tv_confirm;

    public NotificationDialog(Context context, int themeResId,
            OnConfirmListener conListener, OnCancleListener canListener) {
        // The listeners are stored here, but the buttons are only wired in onCreate, once the
        // layout exists.
        super(context, themeResId);
        this.conListener = conListener;
        this.canListener = canListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xfc);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_confirm.setOnClickListener(confirmClickListener);
        tv_cancle.setOnClickListener(cancleClickListener);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The text argument is always empty, so listeners receive no value from the dialog.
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
