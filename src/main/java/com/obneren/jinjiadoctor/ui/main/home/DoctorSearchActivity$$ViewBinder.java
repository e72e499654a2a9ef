/*
 * Binds views and clicks for DoctorSearchActivity after the base binder has run. bind looks up the
 * state layout and the keyword field by id and casts them into the activity's fields, failing on a
 * missing one. It also routes the nav menu text to click() through a debounced listener. unbind
 * clears both fields again.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class DoctorSearchActivity$$ViewBinder<T extends DoctorSearchActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
    target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
    // The nav menu text is looked up as optional, so a layout without it still binds without
    // error; it just gets no click listener.
    view = finder.findOptionalView(source, R.id.nav_menu_text, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.click();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
    target.mKeyword = null;
  }
}
