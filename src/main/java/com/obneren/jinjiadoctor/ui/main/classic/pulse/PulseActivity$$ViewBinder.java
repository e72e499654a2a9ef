/*
 * Binds PulseActivity's views after the base binder has run. It looks up the title and the content
 * container and wires a debounced click on the menu icon to the activity's click method. On unbind
 * it clears the two view fields it set, after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.pulse;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PulseActivity$$ViewBinder<T extends PulseActivity> extends BaseActivity$$ViewBinder<T> {


    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // Optional lookup: a layout without this id leaves mTitle null instead of failing, whereas
        // the container lookup below is required and throws when the id is absent.
        view = finder.findOptionalView(source, R.id.nav_title, null);
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.click();
                }
            });
        }
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mTitle = null;
        target.mStateLayout = null;
    }
}
