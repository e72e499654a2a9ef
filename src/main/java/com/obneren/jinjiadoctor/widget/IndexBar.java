package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The index strip at the side of a letter-grouped list. It holds the SideBar with the letters,
 * so the screens hide the whole strip while there is nothing to index and show it again when
 * data arrives.
 */
public class IndexBar extends FrameLayout {
    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
