/*
 * Binds the confirm-password screen on top of the base binder. The required password view is
 * stored in mPasswordView. The required next view gets a debounced listener that calls next(), and
 * no field keeps it, so unbind clears only mPasswordView.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PayPassword2Activty$$ViewBinder<T extends PayPassword2Activty> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.passwordView, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.passwordView, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mPasswordView = null;
  }
}
