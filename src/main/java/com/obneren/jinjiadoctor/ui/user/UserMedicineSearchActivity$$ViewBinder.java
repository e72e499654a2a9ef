/*
 * Binds the keyword field and the state-layout container of the medicine search screen, and wires
 * the optional back and search-text views to the screen's handlers. Required lookups fail when
 * their view is absent, while optional ones are skipped.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class UserMedicineSearchActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.UserMedicineSearchActivity> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so inherited fields are bound before this screen's fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
    target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
    // Both navigation views are optional, so a layout without them binds without error; debouncing
    // guards against rapid repeated taps.
    view = finder.findOptionalView(source, R.id.nav_back, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.back();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.nav_menu_text, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.click();
          }
        });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the two fields are cleared, since the click listeners live on the views themselves.
    target.mStateLayout = null;
    target.mKeyword = null;
  }
}
