/*
 * Links a ClassicBaseItemFragment to its inflated views. bind fills mTitle and mStateLayout and
 * routes nav_menu_icon taps to the fragment's click method, and unbind clears the two fields.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ClassicBaseItemFragment$$ViewBinder<T extends ClassicBaseItemFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Both views are looked up as optional, so a layout without them leaves the fields null
    // instead of failing the bind.
    view = (View) finder.findOptionalView(source, R.id.nav_title, null);
    target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = (View) finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");

    view = (View) finder.findOptionalView(source, R.id.nav_menu_icon, null);
    if (view != null) {
      // The debouncing listener ignores rapid repeat taps, so one burst of taps pushes only one
      // next fragment.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.click();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mTitle = null;
    target.mStateLayout = null;
  }
}
