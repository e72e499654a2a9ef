/*
 * Connects ChineseMedicineSearchActivity to its inflated layout. bind runs the base binder first,
 * then fills mStateLayout and mKeyword from required views, so a layout without content_container
 * or keyword_input fails with the quoted field name. It also sends debounced back and menu-text
 * taps to the activity. unbind clears both view fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.chineseMedicine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ChineseMedicineSearchActivity$$ViewBinder<T extends ChineseMedicineSearchActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // Both tap targets are optional: when a layout lacks nav_back or nav_menu_text, no
        // listener is attached and no error is raised.
        view = finder.findOptionalView(source, R.id.nav_back, null);
        if (view != null)
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.back();
                }
            });
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
        if (view != null)
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.click();
                }
            });

    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mStateLayout = null;
        target.mKeyword = null;

    }
}
