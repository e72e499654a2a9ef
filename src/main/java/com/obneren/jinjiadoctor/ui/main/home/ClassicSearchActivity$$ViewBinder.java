/*
 * Connects ClassicSearchActivity's state layout and keyword input to the layout, and wires the
 * nav_menu_text view to click. The two fields are required, so binding fails if either is missing.
 * The menu text is looked up as optional, so a layout without it still binds but has no click
 * handler. unbind nulls both fields after the parent's unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ClassicSearchActivity$$ViewBinder<T extends ClassicSearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // An optional lookup returns null instead of failing, which is why the listener is
        // attached only after the null check.
        view = finder.findOptionalView(source, R.id.nav_menu_text, null);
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

        target.mStateLayout = null;
        target.mKeyword = null;
    }
}
