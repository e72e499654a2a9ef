/*
 * Binds the views and click handlers of MedicineSearchActivity for ButterKnife. bind first runs
 * the parent binding, then looks up the state layout and the keyword input and casts them into the
 * target's fields. It then attaches debounced click listeners that call target.back() and
 * target.click(). unbind runs the parent unbind, then nulls both fields so the activity no longer
 * holds those views.
 */
package com.obneren.jinjiadoctor.ui.main.classic.medicine;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class MedicineSearchActivity$$ViewBinder<T extends MedicineSearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // A required view must exist in the source, and the quoted field name is used when
        // reporting a missing or mistyped view.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // An optional lookup returns null when the layout has no such id, so the listener is
        // attached only when the view is present.
        view = finder.findOptionalView(source, R.id.nav_back, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.back();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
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
        target.mKeyword = null;
    }
}
