/*
 * Binds InputActivity's views after the base binder has run. The title and input views are
 * required, while the submit view is optional and, when the layout has it, routes its clicks to
 * click(). unbind clears both fields so the activity no longer holds those views.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class InputActivity$$ViewBinder<T extends InputActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content_input, "field 'mInput'");
    target.mInput = finder.castView(view, R.id.content_input, "field 'mInput'");
    // An optional lookup returns null instead of throwing when the layout has no submit view, and
    // then no listener is attached.
    view = finder.findOptionalView(source, R.id.submit, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.click();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTitle = null;
    target.mInput = null;
  }
}
