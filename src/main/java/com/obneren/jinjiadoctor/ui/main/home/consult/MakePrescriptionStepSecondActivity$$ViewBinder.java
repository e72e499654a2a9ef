/*
 * Attaches the click handlers for the second prescription step. After the base binder runs, the
 * navigation menu text is wired to menu() and the submit view to submit(), each through a
 * debouncing listener that drops rapid repeat taps.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class MakePrescriptionStepSecondActivity$$ViewBinder<T extends MakePrescriptionStepSecondActivity>
        extends BaseActivity$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails the whole bind if the layout lacks this id, so the layout and this
    // binder must agree on both ids.
    view = (View) finder.findRequiredView(source, R.id.nav_menu_text, "method 'menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
  }
}
