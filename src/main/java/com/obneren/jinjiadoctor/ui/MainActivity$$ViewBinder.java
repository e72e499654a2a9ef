/*
 * Binds MainActivity's main_container and bottombar views into its MainContainer and mBottombar
 * fields after the superclass binds its own, and nulls them after the superclass unbinds.
 */
package com.obneren.jinjiadoctor.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.navigationbar.BottomNavigationBar;

public class MainActivity$$ViewBinder<T extends MainActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an exception if the layout lacks this id, so a missing view
    // shows up at bind time.
    view = finder.findRequiredView(source, R.id.main_container, "field 'MainContainer'");
    target.MainContainer = finder.castView(view, R.id.main_container, "field 'MainContainer'");
    view = finder.findRequiredView(source, R.id.bottombar, "field 'mBottombar'");
    target.mBottombar = finder.castView(view, R.id.bottombar, "field 'mBottombar'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.MainContainer = null;
    target.mBottombar = null;
  }
}
