/*
 * Binds the reset-pay-password screen's views and click handlers onto an activity instance through
 * ButterKnife's finder. bind lets the base binder fill the inherited fields first. It then looks
 * up four views into the activity's fields and attaches debounced click listeners that send the
 * code-send button to sendCode and the submit button to next. unbind calls the base unbind and
 * then nulls the same four fields.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.obneren.jinjiadoctor.widget.EditIconView;

public class ResetPayPasswordActivity$$ViewBinder<T extends ResetPayPasswordActivity> extends BaseActivity$$ViewBinder<T>
{
/** Finds and binds the views in the supplied {@link ButterKnife.Finder finder} to the fields
  * in the target object. */
@Override
public void bind(final ButterKnife.Finder finder, final T target, Object source) {
// Runs before the local lookups so the base class's fields are bound first; unbind likewise calls
// super before clearing its own fields.
super.bind(finder, target, source);
    View view;
    // findRequiredView throws if the layout lacks this id, so a renamed or removed view fails at
    // bind time rather than later as a null field; castView then converts it to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
    target.mPasswordInput = finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.code_input, "field 'mCodeInput'");
    target.mCodeInput = finder.castView(view, R.id.code_input, "field 'mCodeInput'");
    view = finder.findRequiredView(source, R.id.code_send, "field 'mCodeSend' and method 'sendCode'");
    target.mCodeSend = finder.castView(view, R.id.code_send, "field 'mCodeSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.sendCode();
      }
    });
    // The submit button gets a listener but no field, which is why unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.submit, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next();
      }
    });
}

/** Unbinds views that were bound in a previous call to {@link #bind(ButterKnife.Finder, Object, Object)}. */
@Override public void unbind(T target) {
  super.unbind(target);
  target.mPasswordInput = null;
  target.mTitle = null;
  target.mCodeInput = null;
  target.mCodeSend = null;
}
}
