/*
 * Connects IngredientSearchActivity to its layout. After the base binder runs, it finds the state
 * layout and keyword field by id and stores them in the activity's fields. It also wires the back
 * and menu-text views, when present, to the activity's back() and click() methods.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class IngredientSearchActivity$$ViewBinder<T extends IngredientSearchActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // Both fields are required: findRequiredView fails with the quoted field name if the id is
        // absent, and castView checks the view's type.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // The navigation views are optional, so a layout without them still binds; the debouncing
        // listener keeps a rapid burst of taps from calling the target more than once.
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
                    }
            );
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
                    }
            );
        }
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the field references are dropped; the click listeners stay on their views.
        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
