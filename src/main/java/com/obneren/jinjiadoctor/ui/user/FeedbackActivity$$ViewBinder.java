/*
 * Binds FeedbackActivity's feedback field to its text view and routes clicks on nav_menu_text to
 * sendFeedback, after the base binder has bound its own fields; unbind clears only the text field.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.feedback, "field 'feedback'");
        target.feedback = (EditText) finder.castView(view, R.id.feedback, "field 'feedback'");
        // Both lookups are required, so a layout missing either view fails at bind time; the
        // debouncing listener drops repeat clicks that arrive before the first is handled.
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'sendFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendFeedback();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.feedback = null;
    }
}
