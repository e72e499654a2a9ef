/*
 * Binds MedicineCategoryActivity's fields: the state layout, the title view, the index bar and the
 * side bar. The base binder runs first, and unbind clears all four fields after the base unbind.
 * Unlike the medicine list binder, it attaches no click listeners.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import me.oo.magicstatelayout.SimpleStateLayout;

public class MedicineCategoryActivity$$ViewBinder<T extends MedicineCategoryActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    // nav_title is required here, so the category layout must contain a title view as well as the
    // three views shared with the medicine list.
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
    target.mIndexBar = finder.castView(view, R.id.index_bar, "field 'mIndexBar'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
    target.mTitle = null;
    target.mIndexBar = null;
    target.mSideBar = null;
  }
}
