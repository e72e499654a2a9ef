/*
 * Binds ConstitutionFirstFragment's views after the base binder runs. It fills mContainer from
 * R.id.content_container and, only when the layout has R.id.nav_menu_text, routes taps on it to
 * target.click(). Unbind clears mContainer after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home.constitution;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

public class ConstitutionFirstFragment$$ViewBinder<T extends ConstitutionFirstFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.content_container, "field 'mContainer'");
    // The menu text is optional, so a layout without it still binds and click() is simply not
    // wired. DebouncingOnClickListener filters rapid repeat taps.
    view = finder.findOptionalView(source, R.id.nav_menu_text, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.click();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mContainer = null;
  }
}
