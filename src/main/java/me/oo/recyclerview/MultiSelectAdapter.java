/*
 * Adds a switchable selection mode to CommonAdapter. Chosen items go into an insertion-ordered
 * set, and doSelect toggles an item only while the mode is on. setInSelectedMode flips the mode,
 * notifies the listener, optionally empties the set and redraws every row.
 */
package me.oo.recyclerview;

import android.support.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.List;

/**
 *
 * <pre>
 *     desc   : 具有多选功能的Adapter
 * </pre>
 */
public abstract class MultiSelectAdapter<T> extends CommonAdapter<T> {
    //已选择的数据源
    private LinkedHashSet<T> data = new LinkedHashSet<>();
    //是否处于选择模式
    private boolean mInSelectedMode = false;
    private OnSelectModeChangeListener onSelectModeChangeListener;

    /**
     * 通用Adapter所需参数
     *
     * @param data     数据源
     * @param layoutId item布局的资源ID
     */
    public MultiSelectAdapter(@NonNull List<T> data, int layoutId) {
        super(data, layoutId);
    }

    /**
     * 判断item是否被选中
     */
    public boolean isSelected(T item) {
        // Membership uses the item's equals and hashCode, so two equal items count as one
        // selection.
        return data.contains(item);
    }

    /**
     * 改变当前页面的状态
     *
     * @param inSelectedMode 选择状态
     * @param cleanCurrentSet 是否需要清空原有数据
     */
    public void setInSelectedMode(boolean inSelectedMode, boolean cleanCurrentSet) {
        // A call with the current mode does nothing: the listener is not fired, the set is not
        // cleared and nothing is redrawn, even when cleanCurrentSet is true.
        if (mInSelectedMode != inSelectedMode) {
            mInSelectedMode = inSelectedMode;
            // 触发改变监听事件
            if (onSelectModeChangeListener != null) {
                // The flag is updated before the callback, so isInSelectedMode already returns the
                // new value inside it.
                onSelectModeChangeListener.onChanged(mInSelectedMode);
            }

            // 用于保存状态的set
            if (cleanCurrentSet) {
                // Without clearing, earlier selections survive leaving and re-entering the mode.
                data.clear();
            }
            // A full redraw is needed because every visible row may show a different state under
            // the new mode.
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选择的数据源
     */
    public LinkedHashSet<T> getSelectedItems() {
        // Returns the live set itself, so caller changes alter the selection without any redraw.
        return data;
    }

    /**
     * 判断当前页面是否处于选择模式
     */
    public boolean isInSelectedMode() {
        return mInSelectedMode;
    }

    /**
     * 具体选择操作
     * @param item 原始数据
     * @param position 该数据的所在索引
     */
    public void doSelect(T item, int position) {
        // Outside selection mode a tap changes nothing and no row is redrawn.
        if (isInSelectedMode()) {
            if (isSelected(item)) {
                data.remove(item);
            } else {
                data.add(item);
            }
            // Only the row at position is rebound, so position must be this item's adapter index.
            notifyItemChanged(position);
        }
    }

    /**
     * 设置页面状态改变的监听
     */
    public void setOnSelectModeChangeListener(OnSelectModeChangeListener onSelectModeChangeListener) {
        this.onSelectModeChangeListener = onSelectModeChangeListener;
    }
}
