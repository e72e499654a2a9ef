package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OFrameLayout extends FrameLayout {
    private final static int[] attr = new int[]{android.R.attr.selectableItemBackground};

    public OFrameLayout(Context context) {
        super(context);
        init();
    }

    public OFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()){
            return;
        }
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attr);
        Drawable background = typedArray.getDrawable(0);
        typedArray.recycle();
        // Runs after the superclass constructor, so this replaces any background set in XML.
        setBackgroundDrawable(background);
    }

}
