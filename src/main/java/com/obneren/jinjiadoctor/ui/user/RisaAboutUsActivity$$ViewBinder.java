package com.obneren.jinjiadoctor.ui.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

/**
 * Binds the toolbar, title, divider and web container of RisaAboutUsActivity after the base
 * binder.
 */
public class RisaAboutUsActivity$$ViewBinder<T extends RisaAboutUsActivity> extends BaseActivity$$ViewBinder<T>
{
/** Finds and binds the views in the supplied {@link ButterKnife.Finder finder} to the fields
  * in the target object. */
@Override
public void bind(final ButterKnife.Finder finder, final T target, Object source) {
super.bind(finder, target, source);
    View view;
    // Each findRequiredView throws when the id is absent from the inflated layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    // mDivider is a plain View, so no cast is needed.
    target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
}

/** Unbinds views that were bound in a previous call to {@link #bind(ButterKnife.Finder, Object, Object)}. */
@Override public void unbind(T target) {
  super.unbind(target);
  // Cleared on unbind so the activity no longer holds these views.
  target.mToolbar = null;
  target.mTitle = null;
  target.mDivider = null;
  target.mWebContainer = null;
}
}
