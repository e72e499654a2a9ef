package me.oo.recyclerview;

/**
 *
 * <pre>
 *           : 状态改变的监听
 * </pre>
 */
public interface OnSelectModeChangeListener {
    // 当前页面在selectMode中的选择状态改变
    public void onChanged(boolean inSelectMode);
}
