/*
 * Custom TextView that resizes its compound drawables and can centre them together with the text.
 * The three constructors that take attributes read a centring flag and target icon sizes through
 * init. onMeasure scales every non-null drawable so that its longer side matches the target,
 * keeping its aspect ratio. onDraw then shifts the canvas so that the icon, padding and text sit
 * as one block in the middle of the view.
 */
package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;

/**
 * 此类用途: 自定义TextView, 它可以调整图标大小和位置
 */
public class TextIconView extends TextView {
    private boolean tiCenter;
    private int tiWidth;
    private int tiHeight;


    /**
     * With this constructor init never runs, so tiCenter stays false and tiWidth and tiHeight stay
     * 0: no resizing and no centring.
     */
    public TextIconView(Context context) {
        super(context);
    }

    public TextIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void init(Context context, AttributeSet attrs) {
        // The attributes are read by index 0 to 3 in the order of R.styleable.TextIconView.
        // Centring defaults to true, and the sizes default to 0, which means "keep the intrinsic
        // size".
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextIconView);
        tiCenter = a.getBoolean(0, true);
        int tiSize = a.getDimensionPixelOffset(1, 0);//这是2个图标的大小
        tiWidth = a.getDimensionPixelOffset(2, 0);//这是2个图标的大小
        tiHeight = a.getDimensionPixelOffset(3, 0);//这是2个图标的大小
        a.recycle();
        // A positive combined size overrides both the separate width and height.
        if (tiSize > 0) {
            tiWidth = tiHeight = tiSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resizing needs both targets to be non-zero, so setting only one of them does nothing.
        if (tiWidth != 0 && tiHeight != 0) {
            //改变图标大小
            Drawable[] result = getCompoundDrawables();
            for (Drawable drawable : result) {
                if (drawable != null) {
                    //图标的实际宽高
                    int drWidth = drawable.getIntrinsicWidth();
                    int drHeight = drawable.getIntrinsicHeight();
                    //以图标较长边匹配期望值
                    if (drWidth >= drHeight) {//宽边大于高边，比较宽
                        drawable.setBounds(0, 0, tiWidth, tiWidth * drHeight / drWidth);
                    } else {//高边大于宽边
                        drawable.setBounds(0, 0, tiHeight * drWidth / drHeight, tiHeight);
                    }
                }
            }
            // setCompoundDrawables uses the bounds set above instead of the intrinsic ones.
            setCompoundDrawables(result[0], result[1], result[2], result[3]);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tiCenter) {
            //居中处理
            Drawable[] result = getCompoundDrawables();
            float drWidth;
            float drHeight;
            int drawablePadding = getCompoundDrawablePadding();
            if (result[0] != null) {//左
                // The block width is text width plus icon width plus padding. For example, with
                // view width 200, text 60, icon 32, padding 8 and paddingLeft 10, the block is 100
                // wide and the shift is (200-100)/2-10 = 40.
                drWidth = getPaint().measureText(getText().toString());//文本长度
                drWidth += (tiWidth == 0 ? result[0].getIntrinsicWidth() : tiWidth) + drawablePadding;
                canvas.translate((getWidth() - drWidth) / 2 - getPaddingLeft(), 0);
            }
            if (result[1] != null) {//上
                // The text size stands in for the height of the text line.
                drHeight = (tiHeight == 0 ? result[1].getIntrinsicHeight() : tiHeight);
                drHeight = getTextSize() + drHeight + drawablePadding;
                canvas.translate(0, (getHeight() - drHeight) / 2 - getPaddingTop());
            }
            if (result[2] != null) {//右
                drWidth = getPaint().measureText(getText().toString());//文本长度
                drWidth += (tiWidth == 0 ? result[2].getIntrinsicWidth() : tiWidth) + drawablePadding;
                // The shift is negated to move the block leftwards toward the right icon.
                canvas.translate(-((getWidth() - drWidth) / 2 - getPaddingRight()), 0);
            }
            if (result[3] != null) {//下
                drHeight = (tiHeight == 0 ? result[3].getIntrinsicHeight() : tiHeight);
                drHeight = getTextSize() + drHeight + drawablePadding;
                // For a bottom icon, (drHeight - getHeight())/2 is negative and moves the content
                // up. When there are several icons, the translations add up.
                canvas.translate(0, (drHeight - getHeight()) / 2 + getPaddingBottom());
            }

        }
        // The translation must happen before super.onDraw so that the text and the icons are drawn
        // already shifted.
        super.onDraw(canvas);
    }
}
