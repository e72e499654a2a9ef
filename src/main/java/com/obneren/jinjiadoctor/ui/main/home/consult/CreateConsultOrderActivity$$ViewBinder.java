/*
 * ButterKnife binder for the consult-order screen. bind runs the BaseActivity binder first, then
 * finds the required content_container view and casts it into mStateLayout; unbind calls the
 * parent and then clears that field.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class CreateConsultOrderActivity$$ViewBinder<T extends CreateConsultOrderActivity> extends BaseActivity$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails, quoting the field name, if the layout has no content_container.
    view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
