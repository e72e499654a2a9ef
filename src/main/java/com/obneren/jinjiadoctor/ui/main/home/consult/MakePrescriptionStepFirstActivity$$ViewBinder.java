/*
 * Binds the prescription screen's views for ButterKnife, after the base class has bound its own.
 * It sets the activity's state layout from the content container and routes clicks on the nav menu
 * text to menu() through a debouncing listener. unbind clears that field after the base unbind has
 * run.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import com.obneren.jinjiadoctor.R;

public class MakePrescriptionStepFirstActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.home.consult.MakePrescriptionStepFirstActivity> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'menu'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.menu();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
