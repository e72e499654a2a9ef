/*
 * Binds the activity's mTitle field to the view with id nav_title after the base binder has run,
 * and sets that field back to null on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PrescriptionPatientInfoActivity$$ViewBinder<T extends PrescriptionPatientInfoActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView throws when nav_title is missing, so the layout must contain it; the
        // quoted string names the field in that failure message.
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mTitle = null;
    }
}
