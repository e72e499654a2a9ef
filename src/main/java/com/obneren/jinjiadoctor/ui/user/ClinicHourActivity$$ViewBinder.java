/*
 * Binds the required content_container view into mStateLayout and sends clicks on nav_menu_text to
 * setting() through a debouncing listener, after the base binder's own binding. unbind clears
 * mStateLayout after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.StateLayout;

public class ClinicHourActivity$$ViewBinder<T extends ClinicHourActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        //@白页管理
        view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (StateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        //@点击事件
        view = (View) finder.findRequiredView(source, R.id.nav_menu_text, "method 'setting'");
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so rapid taps do not start the settings screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.setting();
            }
        });
  }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the field is cleared here; the click listener set in bind stays on the view.
        target.mStateLayout = null;

    }
}
