/*
 * Binds the two views DoctorInfoActivity uses by id after the base activity's own bindings. bind
 * looks up the nav_title text view and the content_container state layout and casts them into the
 * target's fields, and unbind clears both fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class DoctorInfoActivity$$ViewBinder<T extends DoctorInfoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The quoted field description is only used to name the field in the error that
    // findRequiredView raises when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content_container, "field 'mParentStateLayout'");
    target.mParentStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mParentStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTitle = null;
    target.mParentStateLayout = null;
  }
}
