/*
 * Wires DietActivity's views after inflation: the pager indicator and the pager are looked up as
 * optional views and cast into the activity's fields. If the menu icon is present, it gets a
 * debounced click handler that calls click(). unbind clears the two view fields after the base
 * binder unbinds.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class DietActivity$$ViewBinder<T extends DietActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // With optional lookups, these fields can be null when the layout lacks the ids, which
        // matches their @Nullable annotations.
        view = finder.findOptionalView(source, R.id.pager_indicator, null);
        target.mPagerIndicator = finder.castView(view, R.id.pager_indicator, "field 'mPagerIndicator'");
        view = finder.findOptionalView(source, R.id.pager, null);
        target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
        view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.click();
                }
            });
        }
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.mPagerIndicator = null;
        target.mViewPager = null;
    }
}
