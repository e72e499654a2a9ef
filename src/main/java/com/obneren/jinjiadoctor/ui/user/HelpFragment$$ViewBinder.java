/*
 * Binds HelpFragment's mStateLayout field to the content_container view and clears it on unbind.
 * Both bind and unbind run the base binder first, so inherited fields are handled too.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class HelpFragment$$ViewBinder<T extends HelpFragment> extends BaseFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // This lookup is optional, so a layout without content_container leaves the field null
        // instead of throwing.
        view = finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mStateLayout = null;
    }
}
