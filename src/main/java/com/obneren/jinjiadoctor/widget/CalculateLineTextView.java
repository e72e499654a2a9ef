/*
 * A TextView that, on its first draw outside the layout editor, fixes its line count to the number
 * of whole lines that fit in its measured height. onDraw runs calculateLines once, guarded by
 * calculatedLines, and then draws normally.
 */
package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalculateLineTextView extends TextView {
    /**
     * Set after the first calculation and never reset, so redraws and later size changes keep the
     * first line count.
     */
    private boolean calculatedLines = false;

    public CalculateLineTextView(Context context) {
        super(context);
    }

    public CalculateLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculateLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CalculateLineTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped in the layout editor, where no count is fixed.
        if (!isInEditMode()&&!calculatedLines){
            calculateLines();
            calculatedLines=true;
        }
        super.onDraw(canvas);
    }

    private void calculateLines(){
        try {
            int height=getMeasuredHeight();
            int lineHeight=getLineHeight();
            // Integer division drops any partial line: a height of 100px with 32px lines gives 3
            // lines. An exception here is caught and printed, and setLines is then skipped.
            int lines=height/lineHeight;
            setLines(lines);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
