/*
 * Connects UserMedicineAddActivity's view fields and click handlers to its layout, after the base
 * binder handles inherited fields. bind looks up each id through the Finder, which fails when a
 * required view is absent, and casts the view into the matching field. Click targets get a
 * DebouncingOnClickListener, so taps arriving too close together are not each delivered. unbind
 * clears the same fields.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class UserMedicineAddActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.UserMedicineAddActivity>
        extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so inherited fields are set before this class's own fields.
        super.bind(finder, target, source);

        View view;
        // The description string names the field in the error raised when the view is missing.
        view = finder.findRequiredView(source, R.id.root_view, "field 'root_view'");
        target.root_view = finder.castView(view, R.id.root_view, "field 'root_view'");

        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");

        view = finder.findRequiredView(source, R.id.recipe_count, "field 'recipe_count'");
        target.recipe_count = finder.castView(view, R.id.recipe_count, "field 'recipe_count'");

        view = finder.findRequiredView(source, R.id.medicine_recycler, "field 'medicine_recycler'");
        target.medicine_recycler = finder.castView(view, R.id.medicine_recycler, "field 'medicine_recycler'");

        view = finder.findRequiredView(source, R.id.medicine_edit, "field 'medicine_edit' and method 'medicine_edit'");
        target.medicine_edit = finder.castView(view, R.id.medicine_edit, "field 'medicine_edit'");
        // view still holds the medicine_edit view here, so the listener is attached to it before
        // view is reused for the next lookup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.medicine_edit();
            }
        });

        view = finder.findRequiredView(source, R.id.medicine_name_edit, "field 'medicine_name_edit'");
        target.medicine_name_edit = finder.castView(view, R.id.medicine_name_edit, "field 'medicine_name_edit'");

        view = finder.findRequiredView(source, R.id.exchange, "field 'exchange' and method 'exchange'");
        target.exchange = finder.castView(view, R.id.exchange, "field 'exchange'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // castParam casts the clicked view to TextView to match the parameter of exchange;
                // the other arguments name the listener and method positions that appear in any
                // cast error.
                target.exchange(finder.<TextView>castParam(view, "doClick", 0, "exchange", 0));
            }
        });

        view = finder.findRequiredView(source, R.id.medicine_name_container, "field 'medicine_name_container'");
        target.medicine_name_container = finder.castView(view, R.id.medicine_name_container, "field 'medicine_name_container'");

        // Only a listener is attached for this id, because no field of the target is bound to it.
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // The nav_menu_text view has no field, so nothing is cleared for it.
        target.root_view = null;
        target.mTitle = null;
        target.recipe_count = null;
        target.medicine_recycler = null;
        target.medicine_edit = null;
        target.medicine_name_edit = null;
        target.exchange = null;
        target.medicine_name_container = null;
    }
}
