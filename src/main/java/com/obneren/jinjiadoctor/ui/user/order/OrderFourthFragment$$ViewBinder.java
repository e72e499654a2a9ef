/*
 * ButterKnife binder for OrderFourthFragment. It sets mStateLayout from content_container after
 * the base fragment's bindings, and nulls it on unbind.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;

import butterknife.ButterKnife;

public class OrderFourthFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.order.OrderFourthFragment> extends com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Passing null makes the lookup optional, so a missing content_container leaves the field
    // null. castView casts the view to the field's type.
    view = finder.findOptionalView(source, com.obneren.jinjiadoctor.R.id.content_container, null);
    target.mStateLayout = finder.castView(view, com.obneren.jinjiadoctor.R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
