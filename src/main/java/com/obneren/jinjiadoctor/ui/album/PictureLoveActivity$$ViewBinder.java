/*
 * Binds PictureLoveActivity's views after the base binder runs. The root view, status view,
 * toolbar, title and view pager are each looked up as required views by id and assigned. The
 * status view is kept as a plain View, and the rest are cast to their field types. unbind runs the
 * base unbind and then nulls the same five fields, so none of them may be used after it.
 */
package com.obneren.jinjiadoctor.ui.album;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PictureLoveActivity$$ViewBinder<T extends PictureLoveActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
        target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
        view = finder.findRequiredView(source, R.id.statusView, "field 'mStatusView'");
        // No cast is needed here because mStatusView is declared as View.
        target.mStatusView = view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mRootView = null;
        target.mStatusView = null;
        target.mToolbar = null;
        target.mTitle = null;
        target.mViewPager = null;
    }
}
