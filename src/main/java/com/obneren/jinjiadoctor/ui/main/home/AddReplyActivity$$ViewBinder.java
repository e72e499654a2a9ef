/*
 * Connects AddReplyActivity's text input and submit button to its inflated layout after the parent
 * binder has bound its own views, and clears the input field again on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class AddReplyActivity$$ViewBinder<T extends AddReplyActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails if R.id.content_input is missing from the layout, and the string
        // names the field in that failure message.
        view = finder.findRequiredView(source, R.id.content_input, "field 'mContent'");
        target.mContent = (EditText) finder.castView(view, R.id.content_input, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
        // The debouncing listener drops rapid repeat taps, so a double tap does not send two
        // requests.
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

        target.mContent = null;
    }
}
