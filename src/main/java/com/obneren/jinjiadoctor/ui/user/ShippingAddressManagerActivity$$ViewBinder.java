/*
 * Binds ShippingAddressManagerActivity's views with ButterKnife after the base binder runs. It
 * looks up the state layout into mStateLayout and gives the nav menu icon a debounced click
 * listener that calls menu().
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ShippingAddressManagerActivity$$ViewBinder<T extends ShippingAddressManagerActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // This lookup is optional, so a layout without content_container leaves mStateLayout null
        // instead of failing, which matches the field's @Nullable.
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.menu(
                );
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the field is cleared; the menu icon keeps its click listener.
        target.mStateLayout = null;
    }
}
