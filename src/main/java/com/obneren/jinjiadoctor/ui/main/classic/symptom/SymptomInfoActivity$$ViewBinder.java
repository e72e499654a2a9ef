/*
 * Binds SymptomInfoActivity's toolbar, title text and web container by id after the parent binder
 * has bound its own views. unbind clears the same three fields after the parent's unbind. None of
 * these lookups attaches a listener, and the web view itself is created and added by the activity.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class SymptomInfoActivity$$ViewBinder<T extends SymptomInfoActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mToolbar = null;
    target.mTitle = null;
    target.mWebContainer = null;
  }
}
