/*
 * Binds CollectDoctorFragment's state layout by id after the parent binder runs. The lookup is
 * optional, so a layout without content_container leaves mStateLayout null instead of failing;
 * unbind sets it back to null.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class CollectDoctorFragment$$ViewBinder<T extends CollectDoctorFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
