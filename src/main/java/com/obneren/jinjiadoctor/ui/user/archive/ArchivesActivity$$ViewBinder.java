/*
 * Binds ArchivesActivity's views with ButterKnife: after the base binder runs, bind looks up three
 * required views by id and casts them into the activity's fields, and unbind clears those fields
 * again.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ArchivesActivity$$ViewBinder<T extends ArchivesActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The superclass binds BaseActivity's own fields first; findRequiredView fails with the
        // quoted field description if an id is missing from the layout.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.index_bar, "field 'mIndexBar'");
        target.mIndexBar = finder.castView(view, R.id.index_bar, "field 'mIndexBar'");
        view = finder.findRequiredView(source, R.id.sidebar, "field 'mSideBar'");
        target.mSideBar = finder.castView(view, R.id.sidebar, "field 'mSideBar'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Nulling the fields drops the activity's references to the views after unbinding; the
        // superclass clears its own fields first.
        target.mStateLayout = null;
        target.mIndexBar = null;
        target.mSideBar = null;
    }
}
