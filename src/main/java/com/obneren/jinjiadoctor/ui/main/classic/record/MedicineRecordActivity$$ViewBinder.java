/*
 * Connects MedicineRecordActivity's pager, pager indicator and nav menu icon to the inflated
 * layout after the base binder has run. All three lookups are optional, so a layout without one of
 * these ids leaves that field null, or the click unwired, instead of failing. unbind clears the
 * two view fields.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.indicator.MagicIndicator;

public class MedicineRecordActivity$$ViewBinder<T extends MedicineRecordActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findOptionalView returns null for an absent id, and the cast passes that null through to
        // the field.
        view = finder.findOptionalView(source, R.id.pager_indicator, null);
        target.mPagerIndicator = (MagicIndicator) finder.castView(view, R.id.pager_indicator, "field 'mPagerIndicator'");
        view = finder.findOptionalView(source, R.id.pager, null);
        target.mViewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
        view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (view != null) {
            // The debouncing listener drops rapid repeat taps, so one tap starts a single search
            // activity through click().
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

        target.mPagerIndicator = null;
        target.mViewPager = null;
    }
}
