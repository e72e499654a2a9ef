/*
 * Connects ConversationActivity's title, menu text and patient info views to the layout, and sets
 * the menu text's click to call click. Every view here is looked up as required, so a layout
 * missing any of them fails at bind. The nav_menu_text view is used twice: it is cast into
 * mMenuText and also given the click listener. unbind nulls all five fields after the parent's
 * unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ConversationActivity$$ViewBinder<T extends ConversationActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'mTitle'");
        // One lookup serves both the field and the click method, so the failure message names
        // both.
        view = finder.findRequiredView(source, R.id.nav_menu_text, "field 'mMenuText' and method 'click'");
        target.mMenuText = (TextView) finder.castView(view, R.id.nav_menu_text, "field 'mMenuText'");
        // The debouncing listener filters out rapid repeat taps, so a double tap does not call
        // endOrder twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click();
            }
        });
        view = finder.findRequiredView(source, R.id.patient_info_name, "field 'mPatientInfoName'");
        target.mPatientInfoName = (TextView) finder.castView(view, R.id.patient_info_name, "field 'mPatientInfoName'");
        view = finder.findRequiredView(source, R.id.patient_info_time, "field 'mPatientInfoTime'");
        target.mPatientInfoTime = (TextView) finder.castView(view, R.id.patient_info_time, "field 'mPatientInfoTime'");
        view = finder.findRequiredView(source, R.id.patient_info_container, "field 'mPatientInfoContainer'");
        target.mPatientInfoContainer = (FrameLayout) finder.castView(view, R.id.patient_info_container, "field 'mPatientInfoContainer'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mTitle = null;
        target.mMenuText = null;
        target.mPatientInfoName = null;
        target.mPatientInfoTime = null;
        target.mPatientInfoContainer = null;
    }
}
