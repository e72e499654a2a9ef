/*
 * Binds RisaSymptomActivity's toolbar, title, divider and web container from the layout after the
 * base binder runs, and clears them in unbind. All four lookups are required. The divider is kept
 * as a plain View, so it is assigned without a cast.
 */
package com.obneren.jinjiadoctor.ui.main.classic.symptom;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class RisaSymptomActivity$$ViewBinder<T extends RisaSymptomActivity>
        extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        // 对布局中的view和任务进行绑定，单击事件
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        // No cast is needed here because the field's type is View itself.
        target.mDivider = view;
        view = finder.findRequiredView(source, R.id.web_container, "field 'mWebContainer'");
        target.mWebContainer = finder.castView(view, R.id.web_container, "field 'mWebContainer'");
    }

    @Override
    public void unbind(T target) {
        // 解除绑定
        super.unbind(target);
        // Nulling the references after the base unbind means the activity no longer holds these
        // views.
        target.mToolbar = null;
        target.mTitle = null;
        target.mDivider = null;
        target.mWebContainer = null;
    }
}
