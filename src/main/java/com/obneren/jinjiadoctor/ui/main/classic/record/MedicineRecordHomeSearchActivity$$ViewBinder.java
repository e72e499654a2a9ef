/*
 * Wires MedicineRecordHomeSearchActivity's views for ButterKnife. bind first runs the BaseActivity
 * binder, then looks up the state layout and keyword field, which must exist. It then attaches
 * debounced click handlers to the back and menu-text views only when those views are present.
 * unbind runs the parent's unbind and then clears the two bound fields.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class MedicineRecordHomeSearchActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.classic.record.MedicineRecordHomeSearchActivity> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the given field description if the id is absent, so the
        // layout must contain content_container and keyword_input.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // nav_back is optional: when the layout lacks it, no back handler is set and binding
        // continues with the next view.
        view = finder.findOptionalView(source, R.id.nav_back, null);
        if (view != null) {
            view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                        View p0
                    ) {
                        target.back();
                    }
                });
        }
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
        if (view != null) {
            view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                        View p0
                    ) {
                        target.click();
                    }
                });
        }
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the two fields are cleared; listeners set on nav_back and nav_menu_text stay
        // attached to those views.
        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
