/*
 * ButterKnife binder: bind looks up content_container and stores it in the activity's
 * mStateLayout, and unbind clears that field. Both call the base binder first, so the inherited
 * bindings are handled as well.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.StateLayout;

public class ApprovalIngActivity$$ViewBinder<T extends ApprovalIngActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Dropping the reference lets the view be collected once the activity is unbound.
        target.mStateLayout = null;
    }
}
