/*
 * Binds three views from the fragment's layout into its fields after the base binder has bound its
 * own fields, and sets those three fields back to null on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.record;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;
import com.obneren.jinjiadoctor.widget.IndexBar;
import com.obneren.jinjiadoctor.widget.SideBar;

import me.oo.magicstatelayout.SimpleStateLayout;

public class FragmentMedicineRecordHome$$ViewBinder<T extends FragmentMedicineRecordHome> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // The field label string is used only in the error that findRequiredView or castView
        // reports when the view id is missing or the view has the wrong type.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
        target.mIndexBar = finder.<IndexBar>castView(view, R.id.index_bar, "field 'mIndexBar'");
        view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
        target.mSideBar = finder.<SideBar>castView(view, R.id.sidebar, "field 'mSideBar'");
    }

    @Override
    public void unbind(T target) {
        // Base fields are cleared first, mirroring bind, where the base binder runs before this
        // class binds its own fields.
        super.unbind(target);

        // Setting the fields to null means the fragment stops holding views from a layout that has
        // been torn down.
        target.mStateLayout = null;
        target.mIndexBar = null;
        target.mSideBar = null;
    }
}
