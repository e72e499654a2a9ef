/*
 * Wires the tongue-detail screen's views into its activity fields. bind runs the parent binder
 * first, then looks up each required view by id in source, casts it to the field's type and
 * assigns it. unbind clears the same four fields after the parent's unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RisaTongueActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.classic.RisaTongueActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // The divider field is declared as a plain View, so it is assigned without a cast.
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mToolbar = null;
    target.mTitle = null;
    target.mDivider = null;
    target.mWebContainer = null;
  }
}
