/*
 * Binds the views and click handler of NewsSearchActivity after the base binder has run. The state
 * layout and keyword field are required lookups, each cast into the activity's field. A debounced
 * click listener that calls target.click() is attached only when the optional nav_menu_text view
 * exists. unbind clears the two fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class NewsSearchActivity$$ViewBinder<T extends NewsSearchActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // The quoted field name is used only in the exception message that ButterKnife raises when
        // a required view is missing.
        view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
        target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
        target.mKeyword = finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
        // An optional lookup returns null instead of throwing, so a layout without this view
        // simply gets no search button.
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
