/*
 * Attaches the activity's four view fields after the base binder has bound its own views. bind
 * looks each view up by id in the source and casts it to the field's type. unbind runs the base
 * unbind first, then clears the same four fields. The activity's null checks on mLocation rely on
 * that clearing.
 */
package com.obneren.jinjiadoctor.ui.main.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class LocationProvinceActivity$$ViewBinder<T extends LocationProvinceActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted field name
    // goes into that failure message.
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.location, "field 'mLocation'");
    target.mLocation = finder.castView(view, R.id.location, "field 'mLocation'");
    view = finder.findRequiredView(source, R.id.location_container, "field 'mLocationContainer'");
    target.mLocationContainer = finder.castView(view, R.id.location_container, "field 'mLocationContainer'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Once these are null, callbacks that arrive later must check the field before using it, as
    // the location callback does with mLocation.
    target.mTitle = null;
    target.mLocation = null;
    target.mLocationContainer = null;
    target.mRecyclerView = null;
  }
}
