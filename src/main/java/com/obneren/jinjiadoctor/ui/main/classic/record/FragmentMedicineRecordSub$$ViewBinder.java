/*
 * Attaches FragmentMedicineRecordSub's three view fields to the inflated layout after the base
 * binder has run, and clears them again on unbind. Each lookup is required, so a layout that lacks
 * one of these ids fails at bind time, and the quoted field name appears in the error.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import me.oo.magicstatelayout.SimpleStateLayout;

public class FragmentMedicineRecordSub$$ViewBinder<T extends FragmentMedicineRecordSub> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // The view is found by id first and then cast to the field's type; the quoted string only
        // labels the field in error messages.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
        target.mIndexBar = (IndexBar) finder.castView(view, R.id.index_bar, "field 'mIndexBar'");
        view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
        target.mSideBar = (SideBar) finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Nulling the fields drops the fragment's references to the bound views.
        target.mStateLayout = null;
        target.mIndexBar = null;
        target.mSideBar = null;
    }
}
