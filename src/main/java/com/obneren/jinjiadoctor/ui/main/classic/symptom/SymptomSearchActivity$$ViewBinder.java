/*
 * Attaches SymptomSearchActivity's views and click handlers to the activity after the base binder
 * has done its own binding. bind looks up the state layout and the keyword field as required views
 * and casts them to their field types. It then attaches debounced click listeners to the back and
 * menu-text views, but only when the layout has those ids. unbind runs the base unbind and then
 * clears the two view fields that bind set.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class SymptomSearchActivity$$ViewBinder<T extends SymptomSearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // The description string goes into ButterKnife's failure message if this id is missing
        // from the layout, so a layout without it fails at bind time.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // This is an optional lookup, so a layout without this id gets no listener and back() is
        // not reached through this view.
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
        // Only the two fields set in bind are nulled; the click listeners stay on their views.
        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
