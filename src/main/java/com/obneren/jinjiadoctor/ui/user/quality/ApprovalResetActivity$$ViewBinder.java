/*
 * Generated view binding for the approval-reset screen: bind locates the required
 * content_container view, casts it and stores it in mStateLayout, and unbind runs the parent
 * unbind and then clears that field.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.StateLayout;

public class ApprovalResetActivity$$ViewBinder<T extends ApprovalResetActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Parent bindings run first, so any base-class views are set before this screen's field.
        super.bind(finder, target, source);
        View view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (StateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    }
    
    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Clearing the reference after the parent unbind stops the binder from holding the
        // detached layout.
        target.mStateLayout = null;
    }
}
