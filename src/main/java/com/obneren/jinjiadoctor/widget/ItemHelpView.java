/*
 * A vertical help item: a title row with an arrow drawable at its end, a thin divider, and a
 * content text that starts hidden. The view does not toggle itself. Callers show or hide the
 * content with setContentVis and move the arrow with animateArrow or setDrawableLevel, and they
 * must keep the two in step. The arrow state is the drawable's level, 0 or MAX_LEVEL.
 */
package com.obneren.jinjiadoctor.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;

public class ItemHelpView extends LinearLayout {
    private TextView mTitle, mContent;
    private SparseBooleanArray mVisArray;
    private Drawable drawable;

    public ItemHelpView(Context context) {
        // Both shorter constructors chain to the three-argument one, so init runs exactly once for
        // every constructor.
        this(context, null);
    }

    public ItemHelpView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemHelpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int mMargin = getResources().getDimensionPixelSize(R.dimen.margin);
        int mNormal = getResources().getDimensionPixelSize(R.dimen.normal);

        mTitle = new TextView(getContext());
        mContent = new TextView(getContext());

        mTitle.setTextAppearance(getContext(), R.style.TextStyle_Title);
        mContent.setTextAppearance(getContext(), R.style.TextStyle);
        mContent.setVisibility(GONE);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Adds half a margin of extra line spacing in pixels and then multiplies the spacing by
        // 1.5.
        mContent.setLineSpacing(mMargin / 2, 1.5f);

        // newDrawable().mutate() gives this view its own copy of the arrow, so changing its level
        // does not affect other views that load the same resource.
        drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.anim_arrow).getConstantState().newDrawable().mutate());
        mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mTitle.setCompoundDrawablePadding(mMargin);

        View mDivider = new View(getContext());
        mDivider.setBackgroundResource(R.drawable.divider_linear_gray);

        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The divider is one eighth of a margin tall and inset by one margin on the left; a 16px
        // margin gives a 2px line starting 16px in.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, mMargin / 8);
        params.leftMargin = mMargin;
        addView(mDivider, params);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTitle.setPadding(mNormal, mMargin, mNormal, mMargin);
        mContent.setPadding(mNormal, mMargin, mNormal, mMargin);
    }

    /**
     * Top of the Drawable level range (0 to 10000). The arrow is driven across the full range.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * Always starts from the opposite end: rotating up animates the level from 0 to MAX_LEVEL, and
     * rotating down from MAX_LEVEL to 0. A call in the direction the arrow already points
     * therefore jumps back first and replays the animation.
     */
    public void animateArrow(boolean shouldRotateUp) {
        int start = shouldRotateUp ? 0 : MAX_LEVEL;
        int end = shouldRotateUp ? MAX_LEVEL : 0;
        ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "level", start, end);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.start();
    }

    /**
     * Sets the arrow level at once, without animation, to match a known content visibility.
     */
    public void setDrawableLevel(boolean isVis) {
        drawable.setLevel(isVis ? MAX_LEVEL : 0);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setContent(CharSequence content) {
        mContent.setText(content);
    }

    public void setContentVis(boolean isVis) {
        mContent.setVisibility(isVis ? VISIBLE : GONE);
    }
}
