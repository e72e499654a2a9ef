/*
 * Binds ConversationListActivity's nav_title view to mTitle after the parent binder's views,
 * failing if the view is missing, and sets mTitle back to null on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ConversationListActivity$$ViewBinder<T extends ConversationListActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mTitle = null;
    }
}
