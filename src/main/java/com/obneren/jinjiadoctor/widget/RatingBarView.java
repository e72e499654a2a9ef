package com.obneren.jinjiadoctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obneren.jinjiadoctor.R;

/**
 * A row of five stars. Shows a whole-star score with setStar; while it is clickable (the default,
 * as on the evaluation screen) tapping star n sets the score to n.
 */
public class RatingBarView extends LinearLayout {
    private static final int MAX_STARS = 5;

    private final ImageView[] mStars = new ImageView[MAX_STARS];
    private int mStarCount = 0;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
            starSize = ta.getDimensionPixelSize(R.styleable.RatingBarView_starSize, starSize);
            ta.recycle();
        }
        int gap = starSize / 4;

        for (int i = 0; i < MAX_STARS; i++) {
            final int count = i + 1;
            ImageView star = new ImageView(context);
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setImageResource(R.drawable.ic_star_empty);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(count, true);
                }
            });
            LayoutParams params = new LayoutParams(starSize, starSize);
            if (i > 0) {
                params.leftMargin = gap;
            }
            addView(star, params);
            mStars[i] = star;
        }
    }

    /**
     * Shows starCount filled stars (kept within 0..5). clickable says whether the user may change
     * the score by tapping; lists pass false so a tap reaches the row instead.
     */
    public void setStar(int starCount, boolean clickable) {
        mStarCount = Math.max(0, Math.min(MAX_STARS, starCount));
        for (int i = 0; i < MAX_STARS; i++) {
            mStars[i].setImageResource(i < mStarCount ? R.drawable.ic_star_full : R.drawable.ic_star_empty);
            mStars[i].setClickable(clickable);
        }
    }

    public int getStarCount() {
        return mStarCount;
    }
}
