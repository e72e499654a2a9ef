/*
 * Binds FindPasswordFragment's phone, code, send-button and password fields to views found by id
 * in source, and attaches debounced click listeners that call sendCode and submit. unbind clears
 * those four fields. Both methods call the base binder first.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;
import com.obneren.jinjiadoctor.widget.EditIconView;

public class FindPasswordFragment$$ViewBinder<T extends FindPasswordFragment> extends BaseFragment$$ViewBinder<T>  {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.phone_input, "field 'mPhoneInput'");
        target.mPhoneInput = finder.castView(view, R.id.phone_input, "field 'mPhoneInput'");
        view = finder.findRequiredView(source, R.id.code_input, "field 'mCodeInput'");
        target.mCodeInput = finder.castView(view, R.id.code_input, "field 'mCodeInput'");
        // One lookup serves both the mCodeSend field and the sendCode listener, which is why the
        // description names both.
        view = finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'sendCode'");
        target.mCodeSend = finder.castView(view, R.id.code_send, "field 'mCodeSend'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendCode();
            }
        });
        view = finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
        target.mPasswordInput = finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        // Submit has a listener but no field, so unbind leaves it alone.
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
        // Clearing these lets the fragment drop its views; checkTime's null test on mCodeSend
        // depends on events possibly arriving after this.
        target.mPhoneInput = null;
        target.mCodeInput = null;
        target.mCodeSend = null;
        target.mPasswordInput = null;
    }
}
