/*
 * A RecyclerView that wraps any adapter it is given in an OOAdapter, which also carries a
 * load-more footer status. setAdapter passes on to that wrapper every change the caller's adapter
 * reports, and dismisses the footer while the source has fewer than ITEM_COUNT items. A scroll
 * listener created with this view is added at construction. isLoadingData and loadingMoreEnabled
 * are shared flags; setLoadMoreStatus reports a load result and always clears the loading flag.
 */
package me.oo.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 *
 * <pre>
 *           : 可以加载更多的 RecyclerView
 * </pre>
 */
public class OORecyclerView extends RecyclerView {
    /**
     * Set through setLoadingData and reset to false by every setLoadMoreStatus call, including the
     * one made by setLoadingMoreEnabled.
     */
    private boolean isLoadingData = false;
    /**
     * Item count below which the footer is dismissed; for example a source with 9 items gets
     * SATUS_DISMISS.
     */
    public static final int ITEM_COUNT = 10;
    private OOAdapter mAdapter;
    /**
     * The caller's adapter and the observer registered on it, kept so the observer can be
     * unregistered when the adapter is replaced or cleared.
     */
    private Adapter mSourceAdapter;
    private AdapterDataObserver mSourceObserver;

    private OOLoadMoreListener moreListener;
    // 是否允许加载更多
    private boolean loadingMoreEnabled = true;

    public OORecyclerView(Context context) {
        super(context);
        init();
    }

    public OORecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OORecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OOScrollListener(this));
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // Unregister from the previous source first so its later changes stop reaching the wrapper
        // being replaced.
        if (mSourceAdapter != null) {
            mSourceAdapter.unregisterAdapterDataObserver(mSourceObserver);
            mSourceAdapter = null;
        }
        // A null adapter also clears the wrapper, so later setLoadMoreStatus calls only reset the
        // loading flag.
        if (adapter == null) {
            mAdapter = null;
            super.setAdapter(null);
            return;
        }
        mAdapter = new OOAdapter(adapter);
        mSourceObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // On a full refresh, a source dropping below ITEM_COUNT dismisses the footer;
                // growing back to 10 or more does not re-show it here.
                if (adapter.getItemCount() < ITEM_COUNT) {// 没到加载限制的item数量，不显示footerview
                    mAdapter.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Range events are forwarded with the source adapter's own positions.
                mAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                mAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        };
        adapter.registerAdapterDataObserver(mSourceObserver);
        mSourceAdapter = adapter;

        // 数据不足一页时不显示footerview
        if (adapter.getItemCount() < ITEM_COUNT) {
            // Mirrors the check in onChanged: with 5 items against ITEM_COUNT 10 the footer starts
            // dismissed.
            mAdapter.setLoadMoreStatus(OOFootView.SATUS_DISMISS);
        }
        // The RecyclerView itself only ever holds the wrapper; the source adapter is reached
        // through it.
        super.setAdapter(mAdapter);
    }

    /**
     * 设置加载数据的结果
     */
    public void setLoadMoreStatus(@OOFootView.FOOT_STATUS int footerItemStatus) {
        // With no adapter set, only the loading flag is reset.
        if (mAdapter != null) {
            mAdapter.setLoadMoreStatus(footerItemStatus);
        }
        // 重置为不再GetData 的状态
        isLoadingData = false;
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    /**
     * 设置是否应该加载更多
     * @param loadingMoreEnabled 是否可以加载更多，用于判断列表是否还有数据
     */
    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
        // Every change, on or off, also dismisses the footer and clears the loading flag.
        setLoadMoreStatus(OOFootView.SATUS_DISMISS);
    }

    /**
     * Returns the wrapper, or null when no adapter has been set or it was cleared.
     */
    public OOAdapter getOOAdapter() {
        return mAdapter;
    }

    public OOLoadMoreListener getLoadMoreListener() {
        return moreListener;
    }

    public void setLoadMoreListener(OOLoadMoreListener listener) {
        moreListener = listener;
    }
}
