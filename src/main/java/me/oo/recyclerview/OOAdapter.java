/*
 * Wraps a user adapter and adds one load-more footer row after its items, passing every other
 * position, view type, id, bind and lifecycle call through to the wrapped adapter. The footer sits
 * at position mAdapter.getItemCount() and exists unless the status is SATUS_DISMISS.
 * setLoadMoreStatus turns each status change into an insert, remove or change notification for
 * that row. When attached to an OORecyclerView, the adapter keeps a reference so a tap on a failed
 * footer can restart loading through that view's listener. In a GridLayoutManager, it wraps the
 * span lookup so the footer takes a whole row.
 */
package me.oo.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * <pre>
 *           : 包装用户的Adapter，在列表末尾加一个 OOFootView（加载更多的状态）
 * </pre>
 */
public class OOAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The wrapped adapter must not use this view type for its own rows, because onCreateViewHolder
     * and the holder callbacks treat any holder of this type as the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * Its item count fixes where the footer goes, so every footer check reads it fresh instead of
     * caching it.
     */
    private final RecyclerView.Adapter mAdapter;
    // footer 的状态，SATUS_DISMISS 时不占位置
    private int mStatus = OOFootView.SATUS_PREPARE;
    /**
     * Set only when attached to an OORecyclerView; while it is null, retry returns without doing
     * anything.
     */
    private OORecyclerView mRecyclerView;

    public OOAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Mirrors the wrapped adapter's stable-id setting; RecyclerView only accepts this before
        // observers are registered, so it belongs in the constructor.
        setHasStableIds(adapter.hasStableIds());
    }

    /**
     * 设置 footer 状态；footer 出现或消失时作为插入 / 删除一行通知
     */
    public void setLoadMoreStatus(@OOFootView.FOOT_STATUS int status) {
        // Footer presence is compared before and after the change. Example with 10 items: PREPARE
        // to DISMISS gives had=true, has=false, so row 10 is removed.
        boolean had = hasFooter();
        mStatus = status;
        boolean has = hasFooter();
        // The footer is always last, so its position equals the wrapped count whether it is
        // present or not.
        int footerPosition = mAdapter.getItemCount();
        if (had && !has) {
            notifyItemRemoved(footerPosition);
        } else if (!had && has) {
            notifyItemInserted(footerPosition);
        } else if (has) {
            notifyItemChanged(footerPosition);
        }
    }

    public int getLoadMoreStatus() {
        return mStatus;
    }

    private boolean hasFooter() {
        return mStatus != OOFootView.SATUS_DISMISS;
    }

    private boolean isFooter(int position) {
        // With 10 wrapped items, only position 10 is the footer, and only while it is shown.
        return hasFooter() && position == mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // Long.MIN_VALUE is the footer's id. With stable ids on, the wrapped adapter should not
        // return this value for its own items.
        return isFooter(position) ? Long.MIN_VALUE : mAdapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A click on the footer goes to retry, which only acts in SATUS_ERROR.
            OOFootView footView = new OOFootView(parent.getContext());
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            // ViewHolder is abstract, so an empty anonymous subclass holds the footer view.
            return new RecyclerView.ViewHolder(footView) {
            };
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound from the current mStatus, so the notifyItemChanged in
        // setLoadMoreStatus redraws it with the new state.
        if (isFooter(position)) {
            ((OOFootView) holder.itemView).bindFooterItem(mStatus);
        } else {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The footer ignores payloads and always rebinds fully.
        if (isFooter(position)) {
            ((OOFootView) holder.itemView).bindFooterItem(mStatus);
        } else {
            mAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * 加载失败时点击 footer 重试
     */
    private void retry() {
        // A retry needs an error state, an attached OORecyclerView with a listener, and no load
        // already running. The status and loading flag are set before loadMore runs, so further
        // taps return here early.
        if (mStatus != OOFootView.SATUS_ERROR || mRecyclerView == null
                || mRecyclerView.getLoadMoreListener() == null || mRecyclerView.isLoadingData()) {
            return;
        }
        setLoadMoreStatus(OOFootView.SATUS_LOADING);
        mRecyclerView.setLoadingData(true);
        mRecyclerView.getLoadMoreListener().loadMore();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof OORecyclerView) {
            mRecyclerView = (OORecyclerView) recyclerView;
        }
        // 网格布局里 footer 占满一行
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The previous lookup is kept so ordinary items keep their spans, while the footer
            // gets the full count, for example 3 of 3. Only a layout manager already set when the
            // adapter attaches gets this lookup.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFooter(position) ? grid.getSpanCount() : old.getSpanSize(position);
                }
            });
        }
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The wrapped adapter never created the footer holder, so none of these callbacks pass it
        // on.
        if (holder.getItemViewType() != TYPE_FOOTER) {
            mAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            mAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            return mAdapter.onFailedToRecycleView(holder);
        }
        // Returning false for the footer means a footer view in transient state is not recycled.
        return false;
    }
}
