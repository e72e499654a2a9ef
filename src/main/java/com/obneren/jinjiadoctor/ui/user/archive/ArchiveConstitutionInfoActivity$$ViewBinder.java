/*
 * Binds the activity's state layout and title view by id after the base binder has bound its own
 * fields, and nulls both again on unbind. findRequiredView fails when an id is absent from the
 * inflated layout, with the quoted field name in its message, and castView checks the view's type
 * the same way.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ArchiveConstitutionInfoActivity$$ViewBinder<T extends ArchiveConstitutionInfoActivity>
        extends BaseActivity$$ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        super.bind(finder, target, source);
        View view = (View)finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = ((SimpleStateLayout)finder.castView(view, R.id.content_container, "field 'mStateLayout'"));
        view = (View)finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = ((TextView)finder.castView(view, R.id.nav_title, "field 'mTitle'"));
    }

    @Override
    public void unbind(T target)
    {
        super.unbind(target);
        // Clearing the fields after the base unbind drops this binder's view references from the
        // activity.
        target.mStateLayout = null;
        target.mTitle = null;
    }
}
