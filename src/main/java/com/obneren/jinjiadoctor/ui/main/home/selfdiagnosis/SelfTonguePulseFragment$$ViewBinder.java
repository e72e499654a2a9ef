/*
 * Binds SelfTonguePulseFragment's views for ButterKnife: after the base binder runs, it sets the
 * required state-layout container and wires the back and menu buttons, when present, to back() and
 * click(); unbind clears the container field again.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

public class SelfTonguePulseFragment$$ViewBinder<T extends SelfTonguePulseFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.content_container, "field 'mContainer'");
    // Both nav views are optional, so a layout without them still binds and simply gets no
    // listener; the debouncing listener drops rapid repeat taps.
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

    // Only the container is a field on the target; the click listeners live on the views
    // themselves.
    target.mContainer = null;
  }
}
