/*
 * Binds OrderFirstFragment's mStateLayout to the content_container view, after the base fragment's
 * own bindings. unbind clears it again so the fragment holds no view reference.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;

import butterknife.ButterKnife;

public class OrderFirstFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.order.OrderFirstFragment> extends com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // This is an optional lookup. If the layout has no content_container, view is null and the
    // field stays null instead of the bind failing.
    view = finder.findOptionalView(source, com.obneren.jinjiadoctor.R.id.content_container, null);
    target.mStateLayout = finder.castView(view, com.obneren.jinjiadoctor.R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
