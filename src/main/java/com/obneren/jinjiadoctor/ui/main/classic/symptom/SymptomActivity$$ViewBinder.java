/*
 * Wires a SymptomActivity's views once its layout exists. bind looks up the three required views
 * by id and stores them on the activity's fields, then attaches a debounced click handler to the
 * optional menu icon that calls the activity's click method. unbind runs the parent's unbind, then
 * clears the same three fields so the activity no longer holds those views.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class SymptomActivity$$ViewBinder<T extends SymptomActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
    target.mIndexBar = finder.castView(view, R.id.index_bar, "field 'mIndexBar'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    // The menu icon may be absent from the layout. When it is, no listener is set and binding
    // carries on without an error.
    view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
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

    target.mStateLayout = null;
    target.mIndexBar = null;
    target.mSideBar = null;
  }
}
