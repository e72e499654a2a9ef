/*
 * Binds NewsChildContentActivity's title view and state-layout container once the base binder has
 * run, finding each by id and casting it into mTitle and mStateLayout. unbind nulls both after the
 * base unbind. The other views the activity uses are found later through the state layout, not
 * here.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class NewsChildContentActivity$$ViewBinder<T extends NewsChildContentActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.news_child_content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.news_child_content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mTitle = null;
        target.mStateLayout = null;
    }
}
