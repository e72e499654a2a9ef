/*
 * StateLayout subclass that, after the base attribute parsing, fills the state map with built-in
 * empty, error, progress and null layouts and then starts on the loading state.
 */
package me.oo.magicstatelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/**
 * Description : SimpleStateLayout 简单实用的StateLayout
 */
public class SimpleStateLayout extends StateLayout {

    public SimpleStateLayout(Context context) {
        super(context);
    }

    public SimpleStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // 初始化各种状态布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // SparseArray.append replaces an existing entry for the same key, so these built-in views
        // override any empty, error or loading layouts given as attributes.
        getViews().append(STATE_EMPTY, inflater.inflate(R.layout.view_empty, this, false));
        getViews().append(STATE_ERROR, inflater.inflate(R.layout.view_error, this, false));
        getViews().append(STATE_LOADING, inflater.inflate(R.layout.view_progress, this, false));
        getViews().append(STATE_NULL, inflater.inflate(R.layout.view_null, this, false));

        // Runs during construction, when no hide animation is set, so the swap is immediate; if
        // the base init already added an attribute loading view, it is replaced by the built-in
        // progress view.
        switchWithAnimation(STATE_LOADING);
    }
}
