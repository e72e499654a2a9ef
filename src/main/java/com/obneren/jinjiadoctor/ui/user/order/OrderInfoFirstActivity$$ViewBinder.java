/*
 * Fills the activity's mStateLayout field from the content_container view and clears it again on
 * unbind. bind and unbind call the base binder first, so fields bound there are handled in the
 * same step and the same order.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class OrderInfoFirstActivity$$ViewBinder<T extends OrderInfoFirstActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
