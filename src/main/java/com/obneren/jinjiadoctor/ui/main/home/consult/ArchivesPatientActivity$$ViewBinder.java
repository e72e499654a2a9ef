/*
 * Binds the activity's toolbar frame, title text and optional state layout from the inflated
 * views, on top of whatever the base binder binds. The superclass binds first, and unbind clears
 * the three references after the base clears its own.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ArchivesPatientActivity$$ViewBinder<T extends ArchivesPatientActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'frameLayout'");
        target.frameLayout = (FrameLayout) finder.castView(view, R.id.toolbar, "field 'frameLayout'");
        view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
        // The state layout is looked up as optional, so a layout without content_container does
        // not fail here, unlike the two required lookups above.
        view = (View) finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.frameLayout = null;
        target.mTitle = null;
        target.mStateLayout = null;
    }
}
