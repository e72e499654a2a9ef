/*
 * Connects an EvaluationDoctorActivity to its views. bind looks up the required content and score
 * views and stores them in the activity's fields. It also makes the navigation menu text call
 * menu(). unbind clears those two fields again.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class EvaluationDoctorActivity$$ViewBinder<T extends EvaluationDoctorActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class's bindings are applied first, then this screen's own.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.score, "field 'mScore'");
    target.mScore = finder.castView(view, R.id.score, "field 'mScore'");
    view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'menu'");
    // ButterKnife's debouncing listener drops a click that comes too soon after the previous one,
    // so a quick double tap runs menu() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mContent = null;
    target.mScore = null;
  }
}
