/*
 * Connects views in ResetPhoneFragment's layout to its fields and click handlers, then clears
 * those fields again on unbind. bind must run before the fragment uses any bound field. After
 * unbind the fields are null, which is why the fragment's countdown handler checks mCodeSend for
 * null.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

public class ResetPhoneFragment$$ViewBinder<T extends ResetPhoneFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws an exception naming the quoted field if the id is missing from the
    // layout, so a renamed id fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreement'");
    target.mUserAgreement = finder.castView(view, R.id.user_agreement, "field 'mUserAgreement'");
    view = finder.findRequiredView(source, R.id.phone_input, "field 'mPhoneInput'");
    target.mPhoneInput = finder.castView(view, R.id.phone_input, "field 'mPhoneInput'");
    view = finder.findRequiredView(source, R.id.code_input, "field 'mCodeInput'");
    target.mCodeInput = finder.castView(view, R.id.code_input, "field 'mCodeInput'");
    view = finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'sendCode'");
    target.mCodeSend = finder.castView(view, R.id.code_send, "field 'mCodeSend'");
    // The debouncing listener ignores clicks that arrive right after another one, so a quick
    // double tap starts one code request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendCode();
      }
    });
    view = finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
    target.mPasswordInput = finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Only the fields are cleared. The click listeners stay attached to their views.
    target.mUserAgreement = null;
    target.mPhoneInput = null;
    target.mCodeInput = null;
    target.mCodeSend = null;
    target.mPasswordInput = null;
  }
}
