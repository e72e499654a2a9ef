package me.oo.magicrefresh;

import android.view.View;

/**
 * 刷新的回调：是否可以下拉，以及开始刷新
 */
public interface RefreshHandler {
    /**
     * 手指下拉时询问是否可以开始下拉刷新，通常在内容已经滚到顶部时返回 true
     */
    boolean checkCanDoRefresh(RefreshLayout frame, View content, View header);

    /**
     * 开始刷新；刷新结束后调用 RefreshLayout.refreshComplete()
     */
    void onRefreshBegin(RefreshLayout frame);
}
