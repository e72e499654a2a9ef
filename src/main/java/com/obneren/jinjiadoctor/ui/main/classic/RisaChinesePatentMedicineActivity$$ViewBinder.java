/*
 * Fills the view fields of RisaChinesePatentMedicineActivity from its layout after the base binder
 * has bound its own, and clears them again on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RisaChinesePatentMedicineActivity$$ViewBinder<T extends RisaChinesePatentMedicineActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent from the layout; castView checks the view's
        // type, and the field name appears in either error.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
        // mDivider is declared as a plain View, so no cast is needed.
        target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mWebContainer = (FrameLayout) finder.castView(view, R.id.web_container, "field 'mWebContainer'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Nulling the fields drops the activity's references to its views after unbinding.
        target.mToolbar = null;
        target.mTitle = null;
        target.mDivider = null;
        target.mWebContainer = null;
    }
}
