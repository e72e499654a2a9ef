/*
 * Wires a PatientFragment's views once its layout is set: bind looks up the state layout and the
 * menu text in the source, stores the first in the target's field and routes clicks on the second
 * to target.click(). unbind drops that field reference again, and both methods run the base binder
 * first so its own bindings are handled as well.
 */
package com.obneren.jinjiadoctor.ui.main.home.patient;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class PatientFragment$$ViewBinder<T extends PatientFragment> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = (View) finder.findOptionalView(source, R.id.content_container, null);
        target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
        view = (View) finder.findOptionalView(source, R.id.nav_menu_text, null);
        // The menu text is optional, so no click handler is attached when the layout lacks it.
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
    }
}
