/*
 * Binds DayActivity's mDayView to the dayView view after the base binder's own fields, and sets it
 * to null again on unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class DayActivity$$ViewBinder<T extends DayActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // This lookup is required: a layout without dayView throws here with a message naming the
        // field.
        view = finder.findRequiredView(source, R.id.dayView, "field 'mDayView'");
        target.mDayView = (RecyclerView) finder.castView(view, R.id.dayView, "field 'mDayView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mDayView = null;
    }
}
