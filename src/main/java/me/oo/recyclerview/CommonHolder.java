/*
 * ViewHolder for one inflated row. getView finds a child by id with findViewById once and serves
 * later calls from a SparseArray. Each setter fetches its target through getView and returns this,
 * so calls can be chained. get() inflates the row against the parent without attaching it.
 */
package me.oo.recyclerview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <pre>
 *           : 通用的ViewHolder，缓存item中查找过的View
 * </pre>
 */
public class CommonHolder extends RecyclerView.ViewHolder {
    // 以 view id 为 key 的缓存
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonHolder(View itemView) {
        super(itemView);
    }

    /**
     * 加载item布局并创建holder，布局不直接加入parent
     */
    public static CommonHolder get(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        // Passing parent with attachToRoot false gives the root view layout params from the
        // parent, while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonHolder(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * 查找item中的View，找到后缓存；没有该id时返回null。返回类型由调用处决定，如
     * holder.&lt;ImageView&gt;getView(id)
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // Missing ids are not cached, so each later call for them runs findViewById again.
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return (V) view;
    }

    /**
     * The view is cast to TextView; an id that isn't in the row yields null and this call throws
     * NullPointerException.
     */
    public CommonHolder setText(@IdRes int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /**
     * @param color 颜色值（不是资源id），如 0xff333333
     */
    public CommonHolder setTextColor(@IdRes int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public CommonHolder setImageResource(@IdRes int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public CommonHolder setBackgroundResource(@IdRes int viewId, int resId) {
        // Works on any View type, unlike the text and image setters.
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /**
     * @param visibility View.VISIBLE / View.INVISIBLE / View.GONE
     */
    public CommonHolder setVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public CommonHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 整个item的点击
     */
    public CommonHolder setOnConvertViewClickListener(View.OnClickListener listener) {
        // Replaces any earlier item click listener; holders are reused across positions, so a
        // listener tied to one item must be set again on each bind.
        itemView.setOnClickListener(listener);
        return this;
    }

    /**
     * 整个item的长按
     */
    public CommonHolder setOnConvertViewLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
        return this;
    }
}
