/*
 * Wires up the fragment's state layout after the base binder has run. bind looks up
 * content_container optionally and casts it into mStateLayout. unbind clears that field after the
 * base unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class BreakDownFragment$$ViewBinder<T extends BreakDownFragment> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // The optional lookup allows content_container to be absent from the layout, so
        // mStateLayout may end up null.
        view = (View) finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
    }
}
