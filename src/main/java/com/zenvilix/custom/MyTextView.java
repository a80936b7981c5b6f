/*
 * Draws a TextView's text one character at a time, wrapping lines itself at 90% of the screen
 * width. The constructor reads the text, size and color from the layout attributes into a `Paint`.
 * It needs an Activity context to get the screen width. `onDraw` then places each glyph by row and
 * x offset, and afterwards resizes the view's height to fit the rows used.
 */
package com.zenvilix.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	//字体画笔
	private Paint paint;

	//命名空间
	private final String nsAndroid = "http://schemas.android.com/apk/res/android";
	private final String nsSelf = "http://android.custom.example";

	//要显示的文字
	private String text;
	//字体大小
	private float textSize;
	//字体显示宽度
	private float textShowWidth;
	//字体颜色
	private int textColor;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		//从布局文件中获取值
		text = attrs.getAttributeValue(nsAndroid, "text");
		// Reads android:textSize as a dimension and android:textColor as a raw value, falling back
		// to 15 and black when they are missing.
		TypedArray sizeArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize });
		// Returns pixels; the fallback of 15 is also taken as pixels.
		textSize = sizeArray.getDimension(0, 15);
		sizeArray.recycle();
		textColor = attrs.getAttributeIntValue(nsAndroid, "textColor", Color.BLACK);

		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);

		//得到activity的context可以得到手机屏幕宽度
		Activity activity = (Activity) context;

		//设置显示宽度为手机屏幕的90%
		textShowWidth = (float) (0.9 * activity.getWindowManager().getDefaultDisplay().getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// `text` comes only from the XML attribute; if that attribute is absent, no custom drawing
		// happens.
		if (text != null) {
			//控制行数
			int row = 0;
			char[] string = text.toCharArray();
			float measureText = 0;
			// Example: with a width of 300 and 20-pixel glyphs, x runs 0..280 for 15 glyphs. At x
			// = 300 the remaining width is 0, which is less than 20, so the next glyph starts row
			// 1 at x = 0.
			for (int i = 0; i < string.length; i++) {
				// 获取每个字符的宽度
				float textWidth = paint.measureText(string,i,1);
				//如果剩余宽度小于下一个字符的宽度则换行
				if (textShowWidth - measureText < textWidth) {
					//换行
					row++;
					//控制x轴
					measureText = 0;
				}
				//遇到换行符则换到下一行
				if(string[i] == '\n') {
					// The newline glyph itself is still drawn, at x = 0 of the new row.
					row++;
					measureText = 0;
				}
				//当前字符绘制的y坐标对应的行
				float height = row+1;
				// The baseline sits at `textSize * (row + 1)`, so rows are spaced exactly one text
				// size apart.
				canvas.drawText(string, i, 1, measureText, textSize * height,paint);
				//测量绘制字符的宽度
				measureText += textWidth;
			}
			// The cast applies to `textSize` alone. For example, 15.6 becomes 15, so three rows
			// give 15 * 3 + 5 = 50.
			setHeight((int) textSize*(row+1)+5);
		}
	}
}
