/*
 * Binds the order screen's tab indicator and view pager, after BaseActivity's own bindings, and
 * nulls both in unbind. Each lookup passes null as optional, so a layout missing pager_indicator
 * or pager leaves that field null instead of failing.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;

import butterknife.ButterKnife;

public class OrderFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.order.OrderFragment> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, com.obneren.jinjiadoctor.R.id.pager_indicator, null);
    // castView casts to the field's declared type; the quoted field name appears only in its
    // failure message.
    target.mPagerIndicator = finder.castView(view, com.obneren.jinjiadoctor.R.id.pager_indicator, "field 'mPagerIndicator'");

    view = finder.findOptionalView(source, com.obneren.jinjiadoctor.R.id.pager, null);
    target.mViewPager = finder.castView(view, com.obneren.jinjiadoctor.R.id.pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mPagerIndicator = null;
    target.mViewPager = null;
  }
}
