/*
 * Binds BindPhoneFragment's annotated fields and click handlers to views looked up by id in
 * source. bind casts each found view into its field and attaches debounced listeners that call
 * sendCode and submit; unbind clears the same fields. Both methods call the base binder first, so
 * inherited bindings are set before these and cleared before these.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;
import com.obneren.jinjiadoctor.widget.EditIconView;

public class BindPhoneFragment$$ViewBinder<T extends BindPhoneFragment> extends BaseFragment$$ViewBinder<T>  {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails with an error quoting this description when the id is absent, so
        // each id listed here must exist in the bound view tree.
        view = finder.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreement'");
        target.mUserAgreement = finder.castView(view, R.id.user_agreement, "field 'mUserAgreement'");
        view = finder.findRequiredView(source, R.id.phone_input, "field 'mPhoneInput'");
        target.mPhoneInput = finder.castView(view, R.id.phone_input, "field 'mPhoneInput'");
        view = finder.findRequiredView(source, R.id.code_input, "field 'mCodeInput'");
        target.mCodeInput = finder.castView(view, R.id.code_input, "field 'mCodeInput'");
        view = finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'sendCode'");
        target.mCodeSend = finder.castView(view, R.id.code_send, "field 'mCodeSend'");
        // The listener goes on the view just cast into mCodeSend; DebouncingOnClickListener
        // filters rapid repeat taps, so a quick double tap does not call sendCode twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendCode();
            }
        });
        view = finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
        target.mPasswordInput = finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
        // The submit view is only given a listener and kept in no field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // After this the fragment holds no views; checkTime tests mCodeSend for null because
        // events can still arrive once it is cleared.
        target.mUserAgreement = null;
        target.mPhoneInput = null;
        target.mCodeInput = null;
        target.mCodeSend = null;
        target.mPasswordInput = null;
    }
}
