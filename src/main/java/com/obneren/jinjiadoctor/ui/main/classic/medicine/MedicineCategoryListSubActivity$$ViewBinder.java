/*
 * Binds the state layout, the title view, the index bar and the side bar to their view ids after
 * the superclass binding. unbind sets each of these four fields back to null after the superclass
 * unbinds. Each lookup uses findRequiredView, so a layout without one of these ids makes binding
 * fail, and the quoted field name appears in that failure message.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class MedicineCategoryListSubActivity$$ViewBinder<T extends MedicineCategoryListSubActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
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
