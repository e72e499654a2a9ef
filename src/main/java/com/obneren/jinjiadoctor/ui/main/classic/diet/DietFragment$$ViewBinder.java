/*
 * Binds the view with id content_container to the fragment's mStateLayout field after the base
 * class bindings, and clears that field again on unbind, running the base class step first in both
 * methods.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;

public class DietFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.classic.diet.DietFragment> extends com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Clearing the field drops the fragment's reference to the view, so it can be released once
    // the fragment's views are gone.
    target.mStateLayout = null;
  }
}
