/*
 * Binds SystemMessageActivity's views once the base binder has run. It finds the state-layout
 * container by id and stores it in mStateLayout, and gives the nav menu text a debounced click
 * listener that calls deleteMessage. unbind clears the field after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.message;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class SystemMessageActivity$$ViewBinder<T extends SystemMessageActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        // The nav menu text is looked up only to attach the listener, and no field keeps it, so
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'deleteMessage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.deleteMessage();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
    }
}
