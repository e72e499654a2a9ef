/*
 * Binds the card-list screen's title view and its state layout, and sends clicks on the menu icon
 * to `menu`, which opens the add-card screen. The state layout is looked up with
 * `findOptionalView`, so a layout without `content_container` leaves `mStateLayout` null, as its
 * `@Nullable` field allows. `unbind` clears both fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BankCardManagerFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.BankCardManagerFragment> extends BaseActivity$$ViewBinder<T> {
    @Override 
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.nav_menu_icon, "method 'menu'");
        // The debounced listener means a fast double tap on the menu icon starts the add-card
        // screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override 
            public void doClick(
                android.view.View p0
            ) {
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
