/*
 * Wires DietSearchActivity's views. The state layout and keyword box are required and cast into
 * fields. The back control and the menu text are optional and, if found, get debounced click
 * handlers that call back() and click(). unbind nulls the two fields after the base binder
 * unbinds.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class DietSearchActivity$$ViewBinder<T extends DietSearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails binding when the id is absent, so both fields are non-null once
        // bind returns.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        view = finder.findOptionalView(source, R.id.nav_back, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.back();
                }
            });
        }
        // Its listener calls click(), the same search trigger that the Enter key handler uses.
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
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
        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
