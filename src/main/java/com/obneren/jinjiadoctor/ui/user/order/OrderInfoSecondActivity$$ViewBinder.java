/*
 * Binds and unbinds this activity's state-layout field on top of the base activity's bindings:
 * bind looks up the required view, and unbind clears the reference.
 */
package com.obneren.jinjiadoctor.ui.user.order;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class OrderInfoSecondActivity$$ViewBinder<T extends OrderInfoSecondActivity>
        extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // Fails with the quoted field description if the layout has no content_container view.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mStateLayout = null;
    }
}
