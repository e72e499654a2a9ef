/*
 * Binds and clears the activity's one view field on top of the base activity binding: bind looks
 * up the required content container and casts it into mStateLayout, and unbind nulls that field
 * after the base unbind runs.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class CustomPrescriptionActivity$$ViewBinder<T extends CustomPrescriptionActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mStateLayout = null;
  }
}
