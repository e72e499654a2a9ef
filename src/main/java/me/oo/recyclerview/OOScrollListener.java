/*
 * Starts a load-more when the footer row, the last adapter position, is on screen, checking after
 * every scroll and when scrolling stops. It reads the listener, adapter and loading flag from the
 * OORecyclerView it was built with. It sets the loading flag at once so later callbacks return
 * early. It posts the footer status change and the loadMore call to run later.
 */
package me.oo.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <pre>
 *           : 列表滑到底（footer 可见）时回调加载更多
 * </pre>
 */
public class OOScrollListener extends RecyclerView.OnScrollListener {
    private final OORecyclerView mRecyclerView;

    public OOScrollListener(OORecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A check when scrolling settles catches the final position after a fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // 布局完成后也会以 (0, 0) 回调，所以数据不满一屏而 footer 已可见时同样会加载
        checkLoadMore();
    }

    private void checkLoadMore() {
        final OOLoadMoreListener listener = mRecyclerView.getLoadMoreListener();
        final OOAdapter adapter = mRecyclerView.getOOAdapter();
        if (listener == null || adapter == null || !mRecyclerView.isLoadingMoreEnabled()
                || mRecyclerView.isLoadingData()) {
            return;
        }
        // 只有 footer 处于准备或加载中时才去加载；出错时点击 footer 重试，没有更多 / 隐藏时不加载
        int status = adapter.getLoadMoreStatus();
        if (status != OOFootView.SATUS_PREPARE && status != OOFootView.SATUS_LOADING) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // With no attached children there is no visible position to test.
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            // Layout managers that are not linear use the adapter position of the last attached
            // child.
            View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            lastVisible = layoutManager.getPosition(last);
        }
        // With 10 items plus the footer the count is 11, so a last visible position of 10 triggers
        // a load.
        if (lastVisible >= adapter.getItemCount() - 1) {
            mRecyclerView.setLoadingData(true);
            // 放到下一轮消息里执行，避免在 RecyclerView 布局 / 滚动过程中改动数据
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // PREPARE moves to LOADING. A footer already in LOADING is left as is, but
                    // loadMore still runs.
                    if (adapter.getLoadMoreStatus() == OOFootView.SATUS_PREPARE) {
                        adapter.setLoadMoreStatus(OOFootView.SATUS_LOADING);
                    }
                    listener.loadMore();
                }
            });
        }
    }
}
