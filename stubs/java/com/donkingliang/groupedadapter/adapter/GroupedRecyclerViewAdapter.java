/*
 * Stand-in for the GroupedRecyclerViewAdapter library (package com.donkingliang.groupedadapter).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of groups. Every group is laid out as an optional header row, its child
 * rows and an optional footer row; subclasses say how many groups and children there are, which
 * layouts to inflate and how to bind each row.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** Row types, as returned by {@link #judgeType(int)} and used as view types. */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;

    /** The rows of every group as last counted: {hasHeader 0/1, children count, hasFooter 0/1}. */
    private final List<int[]> mStructures = new ArrayList<>();
    private boolean mDataChanged = true;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
        // notifyDataSetChanged() is final in RecyclerView.Adapter, so the recount is asked for here.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mDataChanged = true;
            }
        });
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    private void countStructures() {
        mStructures.clear();
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mStructures.add(new int[]{hasHeader(i) ? 1 : 0, getChildrenCount(i), hasFooter(i) ? 1 : 0});
        }
        mDataChanged = false;
    }

    private List<int[]> structures() {
        if (mDataChanged) {
            countStructures();
        }
        return mStructures;
    }

    private static int rowsOf(int[] group) {
        return group[0] + group[1] + group[2];
    }

    /** Adapter position of the first row of a group. */
    private int groupStart(List<int[]> groups, int groupPosition) {
        int start = 0;
        for (int i = 0; i < groupPosition && i < groups.size(); i++) {
            start += rowsOf(groups.get(i));
        }
        return start;
    }

    @Override
    public int getItemCount() {
        // Counted afresh at every layout, so the rows always follow the subclass's data.
        countStructures();
        int count = 0;
        for (int[] group : mStructures) {
            count += rowsOf(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return judgeType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == TYPE_HEADER) {
            layoutId = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layoutId = getFooterLayout(viewType);
        } else {
            layoutId = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(holder);
            }
        });
        return holder;
    }

    private void onRowClick(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int groupPosition = getGroupPositionForPosition(position);
        if (groupPosition < 0) {
            return;
        }
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            if (mOnHeaderClickListener != null) {
                mOnHeaderClickListener.onHeaderClick(this, holder, groupPosition);
            }
        } else if (type == TYPE_CHILD) {
            if (mOnChildClickListener != null) {
                mOnChildClickListener.onChildClick(this, holder, groupPosition,
                        getChildPositionForPosition(groupPosition, position));
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else if (type == TYPE_CHILD) {
            onBindChildViewHolder(holder, groupPosition, getChildPositionForPosition(groupPosition, position));
        }
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for an adapter position; -1 outside the list. */
    public int judgeType(int position) {
        List<int[]> groups = structures();
        int start = 0;
        for (int[] group : groups) {
            int rows = rowsOf(group);
            if (position < start + rows) {
                int offset = position - start;
                if (group[0] == 1 && offset == 0) {
                    return TYPE_HEADER;
                }
                if (group[2] == 1 && offset == rows - 1) {
                    return TYPE_FOOTER;
                }
                return TYPE_CHILD;
            }
            start += rows;
        }
        return -1;
    }

    /** The group an adapter position falls in; -1 outside the list. */
    public int getGroupPositionForPosition(int position) {
        List<int[]> groups = structures();
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            start += rowsOf(groups.get(i));
            if (position < start) {
                return position < 0 ? -1 : i;
            }
        }
        return -1;
    }

    /** The child index of an adapter position inside its group; -1 if it is not a child row. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        List<int[]> groups = structures();
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return -1;
        }
        int[] group = groups.get(groupPosition);
        int childPosition = position - groupStart(groups, groupPosition) - group[0];
        return childPosition >= 0 && childPosition < group[1] ? childPosition : -1;
    }

    /** Redraws every row. */
    public void changeDataSet() {
        mDataChanged = true;
        notifyDataSetChanged();
    }

    /** Redraws one child row. */
    public void changeChild(int groupPosition, int childPosition) {
        List<int[]> groups = structures();
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return;
        }
        int[] group = groups.get(groupPosition);
        if (childPosition >= 0 && childPosition < group[1]) {
            notifyItemChanged(groupStart(groups, groupPosition) + group[0] + childPosition);
        }
    }

    /** Animates in the children a group now reports (e.g. after it was expanded). */
    public void insertChildren(int groupPosition) {
        countStructures();
        if (groupPosition < 0 || groupPosition >= mStructures.size()) {
            return;
        }
        int[] group = mStructures.get(groupPosition);
        if (group[1] > 0) {
            notifyItemRangeInserted(groupStart(mStructures, groupPosition) + group[0], group[1]);
        }
    }

    /** Animates out the children a group showed before (e.g. after it was collapsed). */
    public void removeChildren(int groupPosition) {
        if (mDataChanged || groupPosition < 0 || groupPosition >= mStructures.size()) {
            // The rows shown before are not known: redraw everything.
            changeDataSet();
            return;
        }
        List<int[]> before = new ArrayList<>(mStructures);
        countStructures();
        int[] group = before.get(groupPosition);
        if (group[1] > 0) {
            notifyItemRangeRemoved(groupStart(before, groupPosition) + group[0], group[1]);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
