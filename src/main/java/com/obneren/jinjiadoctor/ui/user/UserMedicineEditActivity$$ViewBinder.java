/*
 * Binds the edit screen's views into the activity's fields and connects three click handlers. bind
 * runs the superclass binding first, then finds each view by id in the source and casts it to its
 * field's type. It attaches debounced listeners that call the activity's medicine_edit, exchange
 * and save methods. unbind runs the superclass first, then sets every stored field back to null.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class UserMedicineEditActivity$$ViewBinder<T extends UserMedicineEditActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView requires the id to exist in the source, and the quoted description
        // names the field in the failure raised when it is missing.
        view = finder.findRequiredView(source, R.id.root_view, "field 'root_view'");
        target.root_view = finder.<ViewGroup>castView(view, R.id.root_view, "field 'root_view'");
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.<TextView>castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.recipe_count, "field 'recipe_count'");
        target.recipe_count = finder.<TextView>castView(view, R.id.recipe_count, "field 'recipe_count'");
        view = finder.findRequiredView(source, R.id.medicine_recycler, "field 'medicine_recycler'");
        target.medicine_recycler = finder.<RecyclerView>castView(view, R.id.medicine_recycler, "field 'medicine_recycler'");
        // This one view is both stored in a field and given a listener, which is why its
        // description names both a field and a method.
        view = finder.findRequiredView(source, R.id.medicine_edit, "field 'medicine_edit' and method 'medicine_edit'");
        target.medicine_edit = finder.<TextView>castView(view, R.id.medicine_edit, "field 'medicine_edit'");
        // DebouncingOnClickListener passes only doClick through, so rapid repeated taps do not
        // open the search screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.medicine_edit();
            }
        });
        view = finder.findRequiredView(source, R.id.medicine_name_edit, "field 'medicine_name_edit'");
        target.medicine_name_edit = finder.<EditText>castView(view, R.id.medicine_name_edit, "field 'medicine_name_edit'");
        view = finder.findRequiredView(source, R.id.exchange, "field 'exchange' and method 'exchange'");
        target.exchange = finder.<TextView>castView(view, R.id.exchange, "field 'exchange'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                // castParam casts the clicked view to TextView because exchange takes it as a
                // parameter; that view is the exchange label itself, and the dialog callback
                // writes the new ratio into it.
                target.exchange(finder.<TextView>castParam(p0, "doClick", 0, "exchange", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.medicine_name_container, "field 'medicine_name_container'");
        target.medicine_name_container = finder.<ViewGroup>castView(view, R.id.medicine_name_container, "field 'medicine_name_container'");
        // nav_menu_text only gets a listener and no field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.save();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields releases the views from the activity, and any later access to them
        // before another bind fails.
        super.unbind(target);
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
