/*
 * Binds PayPasswordActivty's views after the base binder runs: the password view and title are
 * found by id and cast into the activity's fields, and clicks on the next button call
 * target.next(). All three lookups are required, so a layout missing any of these ids fails here.
 * unbind nulls the two fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PayPasswordActivty$$ViewBinder<T extends PayPasswordActivty> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.passwordView, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.passwordView, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.next();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mPasswordView = null;
    target.mTitle = null;
  }
}
