/*
 * Binds SearchMedicineActivity's keyword EditText and its state layout, after the base binder has
 * run. Taps on nav_back are routed to target.back() and taps on nav_menu_text to target.click().
 * unbind clears the two fields.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class SearchMedicineActivity$$ViewBinder<T extends SearchMedicineActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // content_container is looked up as optional, so mStateLayout can end up null when the
        // layout lacks that view.
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findOptionalView(source, R.id.nav_back, null);
        // A listener is attached only when the optional view exists; DebouncingOnClickListener
        // suppresses rapid repeated taps.
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                    View p0
                ) {
                    target.back();
                }
            });
        }
        // nav_menu_text starts a search through click(), which applies its own 500 ms delay and
        // empty-keyword check.
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                    View p0
                ) {
                    target.click();
                }
            });
        }
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        // Only the fields are cleared; the click listeners stay on their views.
        target.mKeyword = null;
        target.mStateLayout = null;
    }
}
