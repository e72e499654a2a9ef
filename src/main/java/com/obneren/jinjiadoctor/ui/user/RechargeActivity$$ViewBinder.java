/*
 * Binds RechargeActivity's views after the base binder runs: the amount field, the two payment
 * icons and their containers are found by id and cast into the activity's fields, and clicks on
 * the next button call target.next(). Every one of these lookups is required, so a missing id
 * fails during binding.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RechargeActivity$$ViewBinder<T extends RechargeActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.amount_input, "field 'amount_input'");
    target.amount_input = finder.castView(view, R.id.amount_input, "field 'amount_input'");
    view = finder.findRequiredView(source, R.id.patient_pay_ali, "field 'mPatientPayAli'");
    target.mPatientPayAli = finder.castView(view, R.id.patient_pay_ali, "field 'mPatientPayAli'");
    view = finder.findRequiredView(source, R.id.patient_pay_ali_container, "field 'mPatientPayAliContainer'");
    target.mPatientPayAliContainer = finder.castView(view, R.id.patient_pay_ali_container, "field 'mPatientPayAliContainer'");
    view = finder.findRequiredView(source, R.id.patient_pay_wx, "field 'mPatientPayWx'");
    target.mPatientPayWx = finder.castView(view, R.id.patient_pay_wx, "field 'mPatientPayWx'");
    view = finder.findRequiredView(source, R.id.patient_pay_wx_container, "field 'mPatientPayWxContainer'");
    target.mPatientPayWxContainer = finder.castView(view, R.id.patient_pay_wx_container, "field 'mPatientPayWxContainer'");
    view = finder.findRequiredView(source, R.id.next, "method 'next'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap does not call next() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.next();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Fields are cleared after the base unbind; the click listener set on the button is not
    // removed here.
    super.unbind(target);

    target.amount_input = null;
    target.mPatientPayAli = null;
    target.mPatientPayAliContainer = null;
    target.mPatientPayWx = null;
    target.mPatientPayWxContainer = null;
  }
}
