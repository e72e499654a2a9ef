/*
 * Binds DoctorListActivity's views on top of the base class bindings: content_container is looked
 * up as a required view, cast and stored in mParentStateLayout, and nav_menu_icon gets a click
 * listener that calls search(). unbind runs the base unbind, then clears that field.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class DoctorListActivity$$ViewBinder<T extends DoctorListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mParentStateLayout'");
    target.mParentStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mParentStateLayout'");
    // The debouncing listener drops rapid repeat taps, so search() is not started twice in quick
    // succession.
    view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'search'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.search();
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mParentStateLayout = null;
  }
}
