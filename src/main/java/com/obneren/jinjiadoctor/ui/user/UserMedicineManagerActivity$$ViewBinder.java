/*
 * Binds the manager screen's state layout into mStateLayout and connects two click handlers.
 * nav_menu_icon calls menu and search_icon calls search_icon, both through debounced listeners.
 * unbind runs the superclass first, then clears mStateLayout, the only field this binder stores.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class UserMedicineManagerActivity$$ViewBinder<T extends UserMedicineManagerActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
        // Both icons are bound for their clicks only, so neither is kept in a field or cleared in
        // unbind.
        view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.menu();
            }
        });
        view = finder.findRequiredView(source, R.id.search_icon, "method 'search_icon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.search_icon();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
    }
}
