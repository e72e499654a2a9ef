/*
 * Binds the activity's state layout to R.id.content_container and its title view to
 * R.id.nav_title, after the superclass has bound its own views. unbind clears both fields after
 * the superclass unbinds.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class MedicineCategoryListActivity$$ViewBinder<T extends MedicineCategoryListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the id is missing, and the quoted field name is used in that
    // failure message.
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
    target.mTitle = null;
  }
}
