/*
 * Binds RisaMedicineActivity's toolbar, title, divider and web container by id on top of the base
 * binder, and nulls them again on unbind. Every view is required, so a missing id fails with the
 * quoted field name. The container is cast to LinearLayout to match its field type.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RisaMedicineActivity$$ViewBinder<T extends RisaMedicineActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Base activity fields are bound before this class's own views.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        // The divider is stored uncast, since its field type is View.
        target.mDivider = view;
        view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
    }

    @Override
    public void unbind(T target) {
        // Base fields are released first, then these four references are cleared.
        super.unbind(target);

        target.mToolbar = null;
        target.mTitle = null;
        target.mDivider = null;
        target.mWebContainer = null;
    }
}
