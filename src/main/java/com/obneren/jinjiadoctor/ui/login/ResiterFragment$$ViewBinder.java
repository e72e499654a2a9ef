/*
 * Generated view binding for the registration fragment: bind looks up each required view by id,
 * casts it into the matching fragment field and wires the two buttons to the fragment's handlers,
 * while unbind clears those fields again. Both first run the parent binder, so views and cleanup
 * from the base fragment are handled before this class's own.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;
import com.obneren.jinjiadoctor.widget.EditIconView;

public class ResiterFragment$$ViewBinder<T extends ResiterFragment> extends BaseFragment$$ViewBinder<T> {
  /**
   * Each field is found with findRequiredView, which fails binding with the given description if
   * the id is missing from the layout, then castView checks the type; the shared local view is
   * reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreement'");
    target.mUserAgreement = (TextView) finder.castView(view, R.id.user_agreement, "field 'mUserAgreement'");
    view = (View) finder.findRequiredView(source, R.id.phone_input, "field 'mPhoneInput'");
    target.mPhoneInput = (EditIconView) finder.castView(view, R.id.phone_input, "field 'mPhoneInput'");
    view = (View) finder.findRequiredView(source, R.id.code_input, "field 'mCodeInput'");
    target.mCodeInput = (EditIconView) finder.castView(view, R.id.code_input, "field 'mCodeInput'");
    view = (View) finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'sendCode'");
    target.mCodeSend = (Button) finder.castView(view, R.id.code_send, "field 'mCodeSend'");
    // The send-code button routes clicks to sendCode through a debouncing listener, so a rapid
    // second tap right after the first is ignored rather than firing a second request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendCode();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
    target.mPasswordInput = (EditIconView) finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
    view = (View) finder.findRequiredView(source, R.id.password2_input, "field 'mPassword2Input'");
    target.mPassword2Input = (EditIconView) finder.castView(view, R.id.password2_input, "field 'mPassword2Input'");
    view = (View) finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'register'");
    target.mSubmit = (Button) finder.castView(view, R.id.submit, "field 'mSubmit'");
    // Same pattern for submit: a debounced click calls the fragment's register method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.sex, "field 'mSex'");
    target.mSex = (EditIconView) finder.castView(view, R.id.sex, "field 'mSex'");
    view = (View) finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBox'");
    target.mCheckBox = (CheckBox) finder.castView(view, R.id.checkbox, "field 'mCheckBox'");
  }

  /**
   * Every field set in bind is set back to null here, so the fragment holds no view references
   * after its view is torn down; any new bound field must be cleared here too.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mUserAgreement = null;
    target.mPhoneInput = null;
    target.mCodeInput = null;
    target.mCodeSend = null;
    target.mPasswordInput = null;
    target.mPassword2Input = null;
    target.mSubmit = null;
    target.mSex = null;
    target.mCheckBox = null;
  }
}
