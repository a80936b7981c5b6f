package com.zenvilix.byoa.gusture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvilix.byoa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码: a 3x3 pad of points, numbered 0 to 8 row by row. A stroke through points gives the
 * pattern as their numbers in order, e.g. "01258". The saved pattern is kept in the
 * preferences, so every instance, also one made without a layout, sees the same one.
 */
public class LocusPassWordView extends View {
	private static final String KEY_PASSWORD = "locus_password";

	/** Told the pattern when a stroke ends. */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;
	private float moveX = -1, moveY = -1;

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		linePaint.setStrokeWidth(8);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** The saved pattern, "" when none. */
	public String getPassword() {
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(KEY_PASSWORD, "");
	}

	/** Saves the pattern; "" removes it. */
	public void resetPassWord(String password) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putString(KEY_PASSWORD, password == null ? "" : password).commit();
	}

	public boolean verifyPassword(String password) {
		return getPassword().equals(password);
	}

	public boolean isPasswordEmpty() {
		return getPassword().length() == 0;
	}

	/** Clears the drawing. */
	public void clearPassword() {
		selected.clear();
		moveX = moveY = -1;
		invalidate();
	}

	private float centerX(int point) {
		return (point % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int point) {
		return (point / 3 + 0.5f) * getHeight() / 3;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	/** The point under (x, y), or -1. */
	private int pointAt(float x, float y) {
		float r = radius() * 1.5f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			// fall through: the first point may be under the finger
		case MotionEvent.ACTION_MOVE:
			int p = pointAt(event.getX(), event.getY());
			if (p >= 0 && !selected.contains(p)) {
				selected.add(p);
			}
			moveX = event.getX();
			moveY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			moveX = moveY = -1;
			invalidate();
			if (!selected.isEmpty() && mCompleteListener != null) {
				StringBuilder sb = new StringBuilder();
				for (int i : selected) {
					sb.append(i);
				}
				mCompleteListener.onComplete(sb.toString());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
					centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
		}
		if (!selected.isEmpty() && moveX >= 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), moveX, moveY, linePaint);
		}
		Drawable original = getResources().getDrawable(R.drawable.locus_round_original);
		Drawable click = getResources().getDrawable(R.drawable.locus_round_click);
		int r = (int) radius();
		for (int i = 0; i < 9; i++) {
			Drawable d = selected.contains(i) ? click : original;
			int x = (int) centerX(i), y = (int) centerY(i);
			d.setBounds(x - r, y - r, x + r, y + r);
			d.draw(canvas);
		}
	}
}
