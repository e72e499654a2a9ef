/*
 * Stand-in for the BannerView banner library (package com.llchyan.bannerview).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.llchyan.bannerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

/** View lookup and setters for one banner page, handed to {@link BannerAdapter#convert}. */
public class BannerHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    BannerHolder(View convertView) {
        this.convertView = convertView;
    }

    /** The page's descendant with {@code viewId}, or null if it has none. */
    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return view;
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /** Click listener for the whole page. */
    public void setOnConvertViewClickListener(View.OnClickListener listener) {
        convertView.setOnClickListener(listener);
    }
}
