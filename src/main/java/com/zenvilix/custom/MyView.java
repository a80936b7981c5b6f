package com.zenvilix.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class MyView extends TextView{

    private String text; 
    private int textColor;
    private float textSize;	
    private int backgroundColor = Color.WHITE; 

    private Paint mPaint = new Paint(); 

    private final String nsAndroid = "http://schemas.android.com/apk/res/android";  	
    private int measuredHeight = 0;
    private int measuredWidth = 0;

    public MyView(Context context) {	
        this(context, null);
    }	

    public MyView(Context context, AttributeSet attrs) {	  
        this(context, attrs, 0);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);    
    }


    /**
     * 自动分割文本
     * @param content 需要分割的文本
     * @param p 画笔，用来根据字体测量文本的宽度
     * @param width 最大的可显示像素
     * @return 分割后的各行文本
     */
    private String[] autoSplit(String content, Paint p, float width) { 
        // Splits one paragraph into lines. Content that fits is returned whole, and empty content
        // returns a single empty line. Slots left unfilled stay null, and onDraw skips them.
        int length = content.length();    
        float textWidth = p.measureText(content);    
        if (textWidth <= width) { 
            return new String[]{content}; 
        }


        int start = 0, end = 1, i = 0; 
        // The line count is estimated from total width. For example, 250px of text at width 100
        // gives 3 slots.
        int lines = (int) Math.ceil(textWidth / width); // 计算行数  
        String[] lineTexts = new String[lines];    
        while (start < length) { 
            // end is exclusive. A line is cut once it exceeds width, so it keeps the character
            // that pushed it over.
            if (p.measureText(content, start, end) > width) { //文本宽度超出控件宽度时  
                lineTexts[i++] = (String) content.subSequence(start, end);    
                start = end;    
            } 
            // The remainder after the last cut becomes the final line.
            if (end == length) { //不足一行的文本  
                lineTexts[i] = (String) content.subSequence(start, end); 
                break;    
            } 
            end += 1;    
        } 
        return lineTexts; 
    }	

    /**
     * 初始化属性值
     * 
     */
    private void init(){
        //得到需要绘图的文本
        text = this.getText().toString();

        //得到颜色属性
        textColor = this.getCurrentTextColor();

        //得到字体大小属性
        textSize = this.getTextSize();
        // The style, size and colour are reapplied on every draw, so changes made through the
        // TextView setters show up.
        mPaint.setAntiAlias(true);  
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);		
    }

    private int measureHeight(int measureSpec) {
        Log.d(this.toString(), "MyView---measureHeight");
        // AT_MOST and EXACTLY both take the spec size. Only UNSPECIFIED falls back to 500.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Default size if no limits are specified.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            // Calculate the ideal size of your 
            // control within this maximum size. 
            // If your control fills the available 
            // space return the outer bound.
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {  
            // If your control can fit within these bounds return that value.  
            result = specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Default size if no limits are specified.
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST) {
            // Calculate the ideal size of your control 
            // within this maximum size.
            // If your control fills the available space
            // return the outer bound.
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            // If your control can fit within these bounds return that value.
            result = specSize;
        }
        return result;
    }	


    //将给定单位的尺寸换算为像素值
    public float getRawSize(int unit,float size){
    	getContext();
    	// Uses the system display metrics, not this view's context.
    	Resources res=Resources.getSystem();
    	return TypedValue.applyDimension(unit,size,res.getDisplayMetrics());
    }


    @Override 
    protected void onDraw(Canvas canvas) { 
        super.onDraw(canvas); 
        Log.d(this.toString(), "MyView---onDraw");

        //初始化相关变量
        init();

        //设置背景色
        canvas.drawColor(backgroundColor);

        // ascent is negative, so descent minus ascent gives the positive line height.
        Paint.FontMetrics fm = mPaint.getFontMetrics();

        //设置显示宽度为控件宽度的90%
        measuredWidth = (int) (0.9 * this.getWidth());

        //得到画图起始点y坐标
        float y = fm.descent-fm.ascent;
        //得到画图起始点x坐标
        float x = (float) (0.02 * this.getWidth());

        //定一个链表来保存字符串
        ArrayList<String> textAL = new ArrayList<String>();

        //文本可能为很多段如：xxxx\nxxxxxx\n,按行分割字符串
        String[] textCurrent = text.split("\n");

        //对分割得到的每个字符串进行文本格式转换，以便在布局中绘制
        for(int i=0;i<textCurrent.length;i++){
            if(textCurrent[i]!=null){
                String[] textTmp = autoSplit(textCurrent[i], mPaint, measuredWidth);
                //将转化后的文本添加到链表后面
                textAL.addAll(Arrays.asList(textTmp));
            }
        }

        //开始在布局文件中绘制文本
        //计算行高，向上取整
        int mFontHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 0);
        // Five extra lines are reserved. For example, 3 lines with font height 20 and leading 0
        // give (3+5)*20 = 160.
        measuredHeight = (textAL.size()+5)*((int)(fm.leading)+mFontHeight);

        //修改高度
        this.setHeight(measuredHeight);

        // An empty list still yields a one-element array holding null, which the null check below
        // skips.
        String[] textAry= (String[])textAL.toArray(new String[1]);
        for(String text:textAry){   
            if(text!=null){
                canvas.drawText(text, x, y, mPaint);
                y+=(fm.leading+(fm.descent -fm.ascent));     		
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override   
    public void setBackgroundColor(int color) {   
        // The colour is stored because onDraw paints it over the whole canvas on every draw.
        backgroundColor = color;  
        super.setBackgroundColor(color);   
    }
}
