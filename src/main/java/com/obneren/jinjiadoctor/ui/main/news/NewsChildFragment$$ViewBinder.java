/*
 * Binds the news list fragment's refresh layout, banner and recycler views into its fields by id
 * after the parent fragment binder runs, treating each view as required. On unbind it nulls all
 * three, so the fragment holds no view references past that point.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;

public class NewsChildFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.news.NewsChildFragment> extends com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.banner, "field 'mBannerView'");
    target.mBannerView = finder.castView(view, R.id.banner, "field 'mBannerView'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clears the parent's fields first, then this class's three fields.
    super.unbind(target);

    target.mRefreshLayout = null;
    target.mBannerView = null;
    target.mRecyclerView = null;
  }
}
