/*
 * Holds the pull distance and header height that RefreshLayout updates and hands to its header's
 * callbacks; only the percent getter is public.
 */
package me.oo.magicrefresh;

/**
 * 下拉的位置：头部露出的高度和头部高度
 */
public class RefreshIndicator {
    private int mCurrentPos;
    private int mHeaderHeight;

    /**
     * 露出的高度 / 头部高度，1 表示头部刚好完全露出；头部还没测量时为 0
     */
    public float getCurrentPercent() {
        // E.g. a 100px header pulled down 120px gives 1.2, the release threshold RefreshLayout
        // uses.
        return mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
    }

    int getCurrentPos() {
        return mCurrentPos;
    }

    void setCurrentPos(int currentPos) {
        mCurrentPos = currentPos;
    }

    int getHeaderHeight() {
        return mHeaderHeight;
    }

    void setHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
    }
}
