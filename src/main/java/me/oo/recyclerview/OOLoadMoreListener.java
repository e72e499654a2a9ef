package me.oo.recyclerview;

/**
 *
 * <pre>
 *           : 加载更多的监听，回调接口
 * </pre>
 */
public interface OOLoadMoreListener {
    /**
     * Finish with OORecyclerView.setLoadMoreStatus; it clears the loading flag.
     */
    void loadMore();
}
