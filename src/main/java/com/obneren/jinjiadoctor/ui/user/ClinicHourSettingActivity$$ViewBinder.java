/*
 * Connects ClinicHourSettingActivity to its layout. bind first lets the parent binder run, then
 * finds the day grid, address text and fee input by id and stores them in the target's fields. It
 * also attaches debounced click listeners that call address() and save(). Each lookup is required,
 * so a layout missing any of these ids fails at bind time with the quoted description. unbind
 * clears the three fields after the parent's unbind, and the click listeners stay on their views.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class ClinicHourSettingActivity$$ViewBinder<T extends ClinicHourSettingActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recycler, "field 'mDayView'");
    target.mDayView = finder.castView(view, R.id.recycler, "field 'mDayView'");
    view = finder.findRequiredView(source, R.id.clinic_address, "field 'clinic_address'");
    target.clinic_address = finder.castView(view, R.id.clinic_address, "field 'clinic_address'");
    view = finder.findRequiredView(source, R.id.clinic_free, "field 'clinic_free'");
    target.clinic_free = finder.castView(view, R.id.clinic_free, "field 'clinic_free'");
    // The address click is taken by the surrounding container view, not by the address text
    // itself.
    view = finder.findRequiredView(source, R.id.clinic_address_container, "method 'address'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.address();
      }
    });
    view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.save();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mDayView = null;
    target.clinic_address = null;
    target.clinic_free = null;
  }
}
