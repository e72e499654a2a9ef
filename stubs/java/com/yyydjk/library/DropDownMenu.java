/*
 * Stand-in for the DropDownMenu library (class com.yyydjk.library.DropDownMenu).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of menu titles above a content view. Tapping a title opens its popup view over the top of
 * the content, with a dimmed mask below it; tapping the same title or the mask closes it again.
 */
public class DropDownMenu extends LinearLayout {

    private static final int TEXT_COLOR = 0xff333333;
    private static final int TEXT_SELECTED_COLOR = 0xff2e7d32;
    private static final int DIVIDER_COLOR = 0xffe0e0e0;
    private static final int MASK_COLOR = 0x88888888;

    private final List<TextView> mTabs = new ArrayList<>();
    private final List<View> mPopupViews = new ArrayList<>();
    private FrameLayout mPopupContainer;
    private View mMaskView;
    /** Index of the open tab, or -1 when the menu is closed. */
    private int mCurrentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the menu: one title per entry of tabTexts, paired by position with popupViews, and
     * contentView filling the space below the bar.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
        }
        removeAllViews();
        mTabs.clear();
        mPopupViews.clear();
        mCurrentTab = -1;

        LinearLayout tabBar = new LinearLayout(getContext());
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(0xffffffff);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabBar, tabTexts.get(i), i);
        }

        View divider = new View(getContext());
        divider.setBackgroundColor(DIVIDER_COLOR);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        FrameLayout container = new FrameLayout(getContext());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mMaskView = new View(getContext());
        mMaskView.setBackgroundColor(MASK_COLOR);
        mMaskView.setVisibility(GONE);
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        container.addView(mMaskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mPopupContainer = new FrameLayout(getContext());
        mPopupContainer.setBackgroundColor(0xffffffff);
        mPopupContainer.setVisibility(GONE);
        container.addView(mPopupContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        for (View popupView : popupViews) {
            popupView.setVisibility(GONE);
            mPopupContainer.addView(popupView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            mPopupViews.add(popupView);
        }
    }

    private void addTab(LinearLayout tabBar, String text, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setCompoundDrawablePadding(dp(4));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(index);
            }
        });
        // The title sits centred in its share of the bar, so a wrapping frame takes the weight.
        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        tabBar.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mTabs.add(tab);
        styleTab(tab, false);
    }

    private void styleTab(TextView tab, boolean open) {
        int color = open ? TEXT_SELECTED_COLOR : TEXT_COLOR;
        tab.setTextColor(color);
        tab.setCompoundDrawables(null, null, arrow(open, color), null);
    }

    /** A small triangle: pointing down while closed, up while open. */
    private ShapeDrawable arrow(boolean up, int color) {
        Path path = new Path();
        if (up) {
            path.moveTo(0, 6);
            path.lineTo(5, 0);
            path.lineTo(10, 6);
        } else {
            path.moveTo(0, 0);
            path.lineTo(10, 0);
            path.lineTo(5, 6);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 10, 6));
        drawable.getPaint().setColor(color);
        drawable.setBounds(0, 0, dp(10), dp(6));
        return drawable;
    }

    /** Opens the popup of a tab, or closes the menu when that tab is the open one. */
    private void switchMenu(int index) {
        if (index == mCurrentTab) {
            closeMenu();
            return;
        }
        for (int i = 0; i < mTabs.size(); i++) {
            boolean open = i == index;
            styleTab(mTabs.get(i), open);
            mPopupViews.get(i).setVisibility(open ? VISIBLE : GONE);
        }
        mPopupContainer.setVisibility(VISIBLE);
        mMaskView.setVisibility(VISIBLE);
        mCurrentTab = index;
    }

    /** Hides the open popup, if any. */
    public void closeMenu() {
        if (mCurrentTab == -1) {
            return;
        }
        styleTab(mTabs.get(mCurrentTab), false);
        mPopupViews.get(mCurrentTab).setVisibility(GONE);
        mPopupContainer.setVisibility(GONE);
        mMaskView.setVisibility(GONE);
        mCurrentTab = -1;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
