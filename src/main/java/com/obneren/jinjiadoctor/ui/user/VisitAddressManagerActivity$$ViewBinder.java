/*
 * Attaches the activity's title and state-layout fields and its menu-icon click to the inflated
 * views, after the base binder has done its own binding. Unbind clears those two fields again.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class VisitAddressManagerActivity$$ViewBinder<T extends VisitAddressManagerActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        // The content container is looked up as optional, so a layout without it leaves
        // mStateLayout null instead of failing the bind.
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'menu'");
        // Debounced listener that forwards each menu-icon tap to target.menu().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.menu();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mTitle = null;
        target.mStateLayout = null;
    }
}
