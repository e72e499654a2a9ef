/*
 * An EditText that scales each of its compound drawables to fit a configured box while keeping the
 * drawable's aspect ratio. init reads the box size from attributes. onMeasure then sets the
 * drawable bounds and reapplies the drawables before normal measuring. The context-only
 * constructor skips init, so eiWidth and eiHeight stay 0 and the drawables keep their own bounds.
 */
package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obneren.jinjiadoctor.R;

public class EditIconView extends EditText {
    private int eiWidth, eiHeight;

    public EditIconView(Context context) {
        super(context);
    }

    public EditIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EditIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditIconView);
        // A positive size attribute overrides both separate dimensions and makes the box square.
        int size = ta.getDimensionPixelOffset(0, 0);
        eiWidth = ta.getDimensionPixelOffset(1, 0);
        eiHeight = ta.getDimensionPixelOffset(2, 0);
        ta.recycle();

        if (size > 0) {
            eiWidth = eiHeight = size;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Scaling runs only when both box dimensions are non-zero.
        if (eiWidth != 0 && eiHeight != 0) {
            Drawable[] drawables = getCompoundDrawables();
            int wr, hr;
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    wr = drawable.getIntrinsicWidth();
                    hr = drawable.getIntrinsicHeight();
                    // The drawable's longer side is fitted to the box, and the other side is
                    // scaled and truncated. Example: with a 30x30 box, a 40x20 icon becomes 30x15
                    // and a 20x40 icon becomes 15x30.
                    if (wr >= hr) {
                        drawable.setBounds(0, 0, eiWidth, eiWidth * hr / wr);
                    } else {
                        drawable.setBounds(0, 0, eiHeight * wr / hr, eiHeight);
                    }
                }
            }
            // setCompoundDrawables uses the bounds set above instead of the intrinsic sizes.
            // Reapplying before super.onMeasure lets the measured size include the scaled
            // drawables.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
