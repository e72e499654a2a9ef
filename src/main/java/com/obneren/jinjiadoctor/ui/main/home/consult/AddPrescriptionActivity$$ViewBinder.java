/*
 * Connects views from the activity's layout to the fields of an AddPrescriptionActivity and routes
 * their clicks to its methods. bind must run before the activity touches any of these fields, and
 * unbind clears them again. Every view except nav_back is looked up as required, so a layout
 * lacking one of those ids makes bind fail instead of leaving a null field. Each click handler is
 * a DebouncingOnClickListener, so repeated clicks in quick succession are suppressed rather than
 * starting several screens or dialogs.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class AddPrescriptionActivity$$ViewBinder<T extends AddPrescriptionActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first so the fields and handlers it owns are in place before this
        // class adds the prescription screen's own.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.root_view, "field 'root_view'");
        target.root_view = finder.castView(view, R.id.root_view, "field 'root_view'");
        view = finder.findRequiredView(source, R.id.local_medicine_recycler, "field 'local_medicine_recycler'");
        target.local_medicine_recycler = finder.castView(view, R.id.local_medicine_recycler, "field 'local_medicine_recycler'");
        // medicine_edit is both stored as a field and given a click handler that opens the
        // medicine search, so one lookup serves both.
        view = finder.findRequiredView(source, R.id.medicine_edit, "field 'medicine_edit' and method 'medicine_edit'");
        target.medicine_edit = finder.castView(view, R.id.medicine_edit, "field 'medicine_edit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.medicine_edit();
            }
        });
        view = finder.findRequiredView(source, R.id.medicine_name_edit, "field 'medicine_name_edit'");
        target.medicine_name_edit = finder.castView(view, R.id.medicine_name_edit, "field 'medicine_name_edit'");
        view = finder.findRequiredView(source, R.id.recipe_count, "field 'recipe_count'");
        target.recipe_count = finder.castView(view, R.id.recipe_count, "field 'recipe_count'");
        view = finder.findRequiredView(source, R.id.medicine_recycler, "field 'medicine_recycler'");
        target.medicine_recycler = finder.castView(view, R.id.medicine_recycler, "field 'medicine_recycler'");
        view = finder.findRequiredView(source, R.id.cpmedicine_count, "field 'cpmedicine_count'");
        target.cpmedicine_count = finder.castView(view, R.id.cpmedicine_count, "field 'cpmedicine_count'");
        view = finder.findRequiredView(source, R.id.cpmedicine_recycler, "field 'cpmedicine_recycler'");
        target.cpmedicine_recycler = finder.castView(view, R.id.cpmedicine_recycler, "field 'cpmedicine_recycler'");
        view = finder.findRequiredView(source, R.id.exchange, "field 'exchange' and method 'exchange'");
        target.exchange = finder.castView(view, R.id.exchange, "field 'exchange'");
        // The exchange handler passes the clicked view on, which lets exchange(TextView) update
        // the same text it was tapped on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // castParam casts the clicked view to TextView for the exchange method's first
                // parameter, naming the method and argument position in any cast error.
                target.exchange(finder.<TextView>castParam(p0, "doClick", 0, "exchange", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.save_container, "field 'save_container'");
        target.save_container = finder.castView(view, R.id.save_container, "field 'save_container'");
        view = finder.findRequiredView(source, R.id.medicine_name_container, "field 'medicine_name_container'");
        target.medicine_name_container = finder.castView(view, R.id.medicine_name_container, "field 'medicine_name_container'");
        // medicine_custom and nav_menu_text get only click handlers, with no field, since the
        // activity never reads these views directly.
        view = finder.findRequiredView(source, R.id.medicine_custom, "method 'medicine_custom'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.medicine_custom();
            }
        });
        view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'nav_menu_text'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.nav_menu_text();
            }
        });
        // nav_back is looked up as optional: if the layout has no such view, no back handler is
        // attached and bind carries on.
        view = finder.findOptionalView(source, R.id.nav_back,null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.back();
                }
            });
        }
    }

    /**
     * Clears every field this binder set, after the base class has cleared its own, so the
     * activity holds no view references after unbinding.
     */
    @Override public void unbind(T target) {
        super.unbind(target);
        target.root_view = null;
        target.local_medicine_recycler = null;
        target.medicine_edit = null;
        target.medicine_name_edit = null;
        target.recipe_count = null;
        target.medicine_recycler = null;
        target.cpmedicine_count = null;
        target.cpmedicine_recycler = null;
        target.exchange = null;
        target.save_container = null;
        target.medicine_name_container = null;
    }
}
