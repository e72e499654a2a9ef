/*
 * Binds ApprovalNotActivity's view fields for ButterKnife. bind first lets the base binder fill
 * inherited fields, then looks up the content_container view as required and stores it in
 * mStateLayout. unbind clears that field after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ApprovalNotActivity$$ViewBinder<T extends ApprovalNotActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
