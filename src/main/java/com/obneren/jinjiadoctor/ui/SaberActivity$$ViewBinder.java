/*
 * Binds the toolbar and web container of SaberActivity from its layout and nulls them on unbind.
 * The base binder handles its own fields first. Each view is a required view, so a missing id
 * fails binding with the quoted field name as its description.
 */
package com.obneren.jinjiadoctor.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class SaberActivity$$ViewBinder<T extends SaberActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Base fields are bound before this activity's two fields.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Clearing the fields releases the views after unbinding.
        target.mToolbar = null;
        target.mWebContainer = null;
    }
}
