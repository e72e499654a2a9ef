/*
 * Stand-in for the BannerView banner library (package com.llchyan.bannerview).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.llchyan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Supplies the pages of a {@link BannerView}: each page inflates {@code layoutRes} and is filled
 * in by {@link #convert}.
 */
public abstract class BannerAdapter<T> {

    private final List<T> data;
    private final int layoutRes;

    public BannerAdapter(List<T> data, int layoutRes) {
        this.data = data;
        this.layoutRes = layoutRes;
    }

    /** Number of pages; 0 for a null list. */
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /** Fills in the page for {@code item}, at {@code position} in the list. */
    protected abstract void convert(BannerHolder holder, T item, int position);

    /** Inflates and converts the page for {@code position}; the caller adds it to the parent. */
    View createPage(ViewGroup parent, int position) {
        View page = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        convert(new BannerHolder(page), data.get(position), position);
        return page;
    }
}
