/*
 * A CardView that, outside the layout editor and on API 19 or later, sets the theme's
 * selectableItemBackground as its foreground, so press feedback draws over the card content. The
 * drawable is resolved from the context theme once, at construction.
 */
package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class OCardView extends CardView {

    /**
     * Attribute list for obtainStyledAttributes; index 0 of the result holds this attribute.
     */
    private final static int[] attr = new int[]{
            android.R.attr.selectableItemBackground
    };

    public OCardView(Context context) {
        super(context);
        init();
    }

    public OCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode())
            return;
        if (Build.VERSION.SDK_INT >= 19) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attr);
            Drawable drawable = typedArray.getDrawable(0);
            typedArray.recycle();
            setForeground(drawable);
        }
    }
}
