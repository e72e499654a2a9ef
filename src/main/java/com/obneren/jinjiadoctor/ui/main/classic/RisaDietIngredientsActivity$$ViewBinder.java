/*
 * Connects the fields of RisaDietIngredientsActivity to views in its layout, and clears them
 * again. bind lets the superclass bind its fields first. It then looks up each id in the source,
 * casts the view to the field's type and stores it. unbind nulls the same four fields after the
 * superclass unbinds.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RisaDietIngredientsActivity$$ViewBinder<T extends RisaDietIngredientsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent, and the quoted description names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    // No cast is needed because mDivider is declared as a plain View.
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
