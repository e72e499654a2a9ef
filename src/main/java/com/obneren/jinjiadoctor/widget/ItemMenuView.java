/*
 * A horizontal, clickable menu item made of a title and an optional arrow icon. Each click toggles
 * the selected state stored on mTitle, mirrors it onto the icon, animates the arrow's level and
 * reports the new state to mListener. One ColorStateList colors the title and tints the icon:
 * colorPrimary when selected and title_text otherwise. Whether the icon exists comes from an
 * attribute at construction and can change later through setHasIcon.
 */
package com.obneren.jinjiadoctor.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obneren.jinjiadoctor.R;

public class ItemMenuView extends LinearLayout {
    /**
     * Shared by the title text and the icon tint, so both change color together when their
     * selected state flips.
     */
    ColorStateList colorStateList;
    int padding;
    /**
     * Stays false when the view is built without attributes, although the XML attribute defaults
     * to true.
     */
    boolean hasIcon;
    private TextView mTitle;
    /**
     * Null whenever the item has no icon; the click handler and setHasIcon test for this.
     */
    ImageView mIcon;
    OnSelectedListener mListener;
    /**
     * Tinted arrow whose level shows the open state. It is not cleared when setHasIcon(false)
     * removes the icon.
     */
    private Drawable drawable;

    public ItemMenuView(Context context) {
        this(context, null);
    }

    public ItemMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);

        // ColorStateList takes the first state set that matches, and the empty set matches every
        // state, so it must come last as the fallback.
        int[][] states = {{android.R.attr.state_selected}, {}};
        int[] colors = {ContextCompat.getColor(getContext(), R.color.colorPrimary), ContextCompat.getColor(getContext(), R.color.title_text)};
        colorStateList = new ColorStateList(states, colors);
        padding = getResources().getDimensionPixelSize(R.dimen.margin);
        mTitle = new TextView(getContext());
        mTitle.setTextAppearance(getContext(), R.style.TextStyle_Title);
        mTitle.setTextColor(colorStateList);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemMenuView);
            mTitle.setText(ta.getString(0));
            // Defaults to true when attrs were given but this attribute is absent.
            hasIcon = ta.getBoolean(1, true);
            ta.recycle();
        }

        // The icon is created only when attrs were given and hasIcon is true; otherwise only the
        // title is added.
        if (attrs == null || !hasIcon) {
            addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {

            mIcon = new ImageView(getContext());
            mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.anim_up));
            DrawableCompat.setTintList(drawable, colorStateList);
            mIcon.setImageDrawable(drawable);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            addView(mTitle, params);
            // The icon box is three margins square, for example 48x48 with a 16px margin.
            // CENTER_INSIDE shrinks the arrow to fit and never enlarges it.
            addView(mIcon, new LayoutParams(padding * 3, padding * 3));
        }
        setPadding(padding, padding, padding, padding);

        // Selection lives on mTitle. A click on a selected item deselects the title and icon,
        // animates the arrow back to level 0 and reports false. Otherwise it selects them,
        // animates the arrow up and reports true. The icon steps are skipped when mIcon is null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitle.isSelected()) {
                    mTitle.setSelected(false);
                    if (mIcon != null) {
                        mIcon.setSelected(false);
                        animateArrow(false);
                    }
                    if (mListener != null)
                        mListener.select(false);
                } else {
                    mTitle.setSelected(true);
                    if (mIcon != null) {
                        mIcon.setSelected(true);
                        animateArrow(true);
                    }
                    if (mListener != null)
                        mListener.select(true);
                }
            }
        });

    }

    private static final int MAX_LEVEL = 10000;

    private void animateArrow(boolean shouldRotateUp) {
        int start = shouldRotateUp ? 0 : MAX_LEVEL;
        int end = shouldRotateUp ? MAX_LEVEL : 0;
        ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "level", start, end);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.start();
    }

    /**
     * Sets the arrow level without animation. Does nothing if no icon drawable was ever created.
     */
    public void setDrawableLevel(boolean isVis) {
        if (drawable != null) {
            drawable.setLevel(isVis ? MAX_LEVEL : 0);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public boolean isHasIcon() {
        return hasIcon;
    }

    /**
     * Adding creates the icon only if none exists and gives the title a right margin of one
     * padding. Removing resets that margin to 0 and drops the icon. A newly created icon starts
     * unselected, with the arrow at level 0, even if the title is selected.
     */
    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
        if (hasIcon) {
            if (mIcon == null) {
                mIcon = new ImageView(getContext());
                mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.anim_up));
                DrawableCompat.setTintList(drawable, colorStateList);
                mIcon.setImageDrawable(drawable);
                // The cast holds because mTitle was always added with LinearLayout.LayoutParams in
                // the constructor.
                LayoutParams params = (LayoutParams) mTitle.getLayoutParams();
                params.rightMargin = padding;
                mTitle.setLayoutParams(params);
                addView(mIcon, new LayoutParams(padding * 3, padding * 3));
            }

        } else {
            if (mIcon != null) {
                LayoutParams params = (LayoutParams) mTitle.getLayoutParams();
                params.rightMargin = 0;
                mTitle.setLayoutParams(params);
                removeView(mIcon);
                mIcon = null;
            }
        }
    }

    /**
     * Called after each click with the title's new selected state.
     */
    public interface OnSelectedListener {
        void select(boolean isSelected);
    }
}
