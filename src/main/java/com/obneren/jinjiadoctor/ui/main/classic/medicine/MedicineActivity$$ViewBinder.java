/*
 * Connects MedicineActivity's fields and click handlers to its inflated layout. The base binder
 * runs first so that inherited fields are bound. Then three required views are looked up and cast
 * into the activity's fields. Four optional navigation views each get a debounced click listener
 * that calls the matching activity method. unbind clears the three fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import me.oo.magicstatelayout.SimpleStateLayout;

public class MedicineActivity$$ViewBinder<T extends MedicineActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws with the quoted field name if the id is absent. The layout must
    // therefore contain content_container, index_bar and sidebar.
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
    target.mIndexBar = finder.castView(view, R.id.index_bar, "field 'mIndexBar'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    // Optional lookups pass a null description. A layout without one of these ids gets no listener
    // and raises no error, which matches the @Nullable handlers.
    view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.title_symptom, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.title_symptom();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.title_disease, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.title_disease();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.title_sickness, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.title_sickness();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the three bound fields are nulled. The click listeners set in bind stay attached to
    // their views.
    target.mStateLayout = null;
    target.mIndexBar = null;
    target.mSideBar = null;
  }
}
