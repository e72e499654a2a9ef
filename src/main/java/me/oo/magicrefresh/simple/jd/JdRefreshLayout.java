/*
 * RefreshLayout subclass that installs a JdRefreshHeader from each constructor, so callers only
 * set a RefreshHandler and add the content child.
 */
package me.oo.magicrefresh.simple.jd;

import android.content.Context;
import android.util.AttributeSet;

import me.oo.magicrefresh.RefreshLayout;

/**
 * 使用京东风格头部（JdRefreshHeader）的下拉刷新布局
 */
public class JdRefreshLayout extends RefreshLayout {

    public JdRefreshLayout(Context context) {
        super(context);
        initHeader();
    }

    public JdRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public JdRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHeader();
    }

    private void initHeader() {
        // Runs right after the super constructor, so the header is added before any children
        // inflated from XML.
        setHeaderView(new JdRefreshHeader(getContext()));
    }
}
