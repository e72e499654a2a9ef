/*
 * Finds the title view and the state layout for PatientInfoActivity after the base binder runs and
 * casts them into mTitle and mStateLayout. unbind clears both fields, so the activity no longer
 * holds these views.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class PatientInfoActivity$$ViewBinder<T extends PatientInfoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    // castView checks that the found view fits the field's type and fails the bind with the quoted
    // field name if it does not.
    target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTitle = null;
    target.mStateLayout = null;
  }
}
