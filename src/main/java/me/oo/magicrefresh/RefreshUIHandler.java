/*
 * Callbacks a header receives from RefreshLayout; a manual pull fires prepare, begin, complete,
 * then reset, and onUIPositionChange follows moves and status changes.
 */
package me.oo.magicrefresh;

/**
 * 头部根据刷新状态更新界面的回调
 */
public interface RefreshUIHandler {
    /**
     * 回到顶部，一次刷新流程结束
     */
    void onUIReset(RefreshLayout frame);

    /**
     * 开始下拉（或自动刷新）
     */
    void onUIRefreshPrepare(RefreshLayout frame);

    void onUIRefreshBegin(RefreshLayout frame);

    void onUIRefreshComplete(RefreshLayout frame);

    /**
     * 头部位置或状态变化
     *
     * @param status RefreshLayout.STATUS_*
     */
    void onUIPositionChange(RefreshLayout frame, boolean isUnderTouch, byte status, RefreshIndicator indicator);
}
