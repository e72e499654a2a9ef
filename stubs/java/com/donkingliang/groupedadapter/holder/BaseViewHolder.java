/*
 * Stand-in for the GroupedRecyclerViewAdapter library (package com.donkingliang.groupedadapter).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.donkingliang.groupedadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/** Holder of one header, footer or child row; finds views by id once and keeps them. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The view with this id inside the row, typed as the caller needs it. */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = get(viewId);
        textView.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView textView = get(viewId);
        textView.setTextColor(color);
    }

    /** visibility is View.VISIBLE, View.INVISIBLE or View.GONE. */
    public void setVisible(int viewId, int visibility) {
        get(viewId).setVisibility(visibility);
    }
}
