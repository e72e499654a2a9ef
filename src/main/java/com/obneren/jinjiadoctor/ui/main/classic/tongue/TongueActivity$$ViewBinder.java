/*
 * Attaches TongueActivity's state layout as a required view, which fails at bind time if
 * content_container is missing. If the layout also has a nav_menu_icon view, its debounced clicks
 * are routed to click(). unbind runs the base unbind and then clears mStateLayout.
 */
package com.obneren.jinjiadoctor.ui.main.classic.tongue;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class TongueActivity$$ViewBinder<T extends TongueActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        // This is an optional lookup: without this id no listener is attached, and click() is not
        // reached through this view.
        view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.click();
                }
            });
        }
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
    }
}
