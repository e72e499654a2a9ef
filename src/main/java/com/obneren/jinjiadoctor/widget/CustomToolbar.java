/*
 * A Toolbar with a fixed height and its own centered title TextView in place of the built-in
 * title. The constructors that take attributes read a fits-system-windows flag and a title before
 * calling init. init computes mHeight, clears the built-in title and adds mTitle, and onMeasure
 * then forces every measure to mHeight. The public setters change only mTitle.
 */
package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.util.UIUtils;

public class CustomToolbar extends Toolbar {
    private TextView mTitle;
    /**
     * Height in pixels: dp2px of 48dp, plus the status bar height when isFitsSystemWindows is
     * true. For example, if dp2px gives 144 and the status bar is 72, mHeight is 216.
     */
    private int mHeight;


    private boolean isFitsSystemWindows = false;
    private String title;

    /**
     * Without attributes, isFitsSystemWindows stays false and no title is set, so the height
     * excludes the status bar.
     */
    public CustomToolbar(Context context) {
        super(context);
        init(context);
    }


    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);

        isFitsSystemWindows = typedArray.getBoolean(0, false);
        title = typedArray.getString(1);

        typedArray.recycle();
        // Must follow the attribute reads, because init uses isFitsSystemWindows and title.
        init(context);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);

        isFitsSystemWindows = typedArray.getBoolean(0, false);
        title = typedArray.getString(1);

        typedArray.recycle();
        init(context);
    }

    /**
     * The height spec is ignored; children are measured against mHeight and the height is always mHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is kept and the mode is dropped, so even a WRAP_CONTENT width reports the
        // full available width.
        int widthSpec = View.MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY));
        setMeasuredDimension(widthSpec, mHeight);
    }


    private void init(Context context) {
        if (isFitsSystemWindows) {
            mHeight = UIUtils.statusBarHeight(context) + UIUtils.dp2px(getContext(), 48f);
        } else {
            mHeight = UIUtils.dp2px(getContext(), 48f);
        }

        // Runs after the superclass constructor, so every instance takes R.id.toolbar, replacing
        // any id set in XML.
        setId(R.id.toolbar);
        // Clears the built-in title so that only the centered mTitle shows text.
        setTitle("");


        mTitle = new TextView(context);

        mTitle.setTextAppearance(context, R.style.TextStyle_Title);

        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }

        // Toolbar LayoutParams with Gravity.CENTER centers the title horizontally within the bar.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    }

    /**
     * These setters act on mTitle, not on the Toolbar's built-in title.
     */
    public void setCustomTitle(CharSequence title){
        mTitle.setText(title);
    }

    public void setCustomTitleColor(@ColorInt int color){
        mTitle.setTextColor(color);
    }

    public void setCustomTitleSize(float size){
        mTitle.setTextSize(size);
    }
}
