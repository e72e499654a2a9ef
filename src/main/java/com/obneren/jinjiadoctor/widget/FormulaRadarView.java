/*
 * A plain View subclass whose only content is the four standard constructors, each passed straight
 * to View. It adds no drawing, measuring or state of its own. The four-argument form is marked for
 * Lollipop, the level at which View gained that constructor.
 */
package com.obneren.jinjiadoctor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class FormulaRadarView extends View {
    public FormulaRadarView(Context context) {
        super(context);
    }

    public FormulaRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormulaRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FormulaRadarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
