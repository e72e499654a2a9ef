/*
 * Connects the views of SettingActivity's layout to its fields and click methods when bind runs,
 * and clears those fields on unbind. Three views are stored on the activity. Eight views, cancel
 * among them, forward taps to activity methods through DebouncingOnClickListener, which ignores a
 * second tap that comes right after the first. Every lookup is required, so if an id is missing
 * from the layout, binding fails with the quoted field or method description.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;

public class SettingActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.SettingActivity> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so views inherited from BaseActivity are bound before this
        // class's views.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.audi_text, "field 'mAudiText'");
        target.mAudiText = finder.castView(view, R.id.audi_text, "field 'mAudiText'");
        view = finder.findRequiredView(source, R.id.porsche_text, "field 'mPorscheText'");
        target.mPorscheText = finder.castView(view, R.id.porsche_text, "field 'mPorscheText'");
        // The cancel view is both stored in a field and used as a click target. Inside the
        // listener, castParam turns the clicked View into a Button, because cancel takes a Button
        // parameter.
        view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'cancel'");
        target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.cancel(finder.<android.widget.Button>castParam(p0, "doClick", 0, "cancel", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.audi, "method 'audi'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.audi();
            }
        });
        view = finder.findRequiredView(source, R.id.protocol, "method 'protocol'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.protocol();
            }
        });
        view = finder.findRequiredView(source, R.id.benz, "method 'benz'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.benz();
            }
        });
        view = finder.findRequiredView(source, R.id.bmw, "method 'bmw'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.bmw();
            }
        });
        // The benz1 id is wired to reserPassword, not to a method that carries the id's name.
        view = finder.findRequiredView(source, R.id.benz1, "method 'reserPassword'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.reserPassword();
            }
        });
        view = finder.findRequiredView(source, R.id.porsche, "method 'porsche'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.porsche();
            }
        });
        view = finder.findRequiredView(source, R.id.feedback, "method 'feedback'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.feedback();
            }
        });
    }

    /**
     * Undoes bind in reverse order: the base fields are cleared first, then this class's three
     * view fields. After that the activity no longer holds references to those views.
     */
    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mAudiText = null;
        target.mPorscheText = null;
        target.mCancel = null;
    }
}
