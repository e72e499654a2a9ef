/*
 * Looks up four views in the source by id and stores them in the matching fields of a
 * LocationAreaActivity, after the parent binder has done its own binding. unbind nulls the same
 * four fields so the activity stops holding the views.
 */
package com.obneren.jinjiadoctor.ui.main.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class LocationAreaActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.location.LocationAreaActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the field when an id is absent, so the layout
    // must contain all four ids.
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

    // Clears exactly the set of fields that bind filled; a field added to bind needs a matching
    // null here.
    target.mTitle = null;
    target.mLocation = null;
    target.mLocationContainer = null;
    target.mRecyclerView = null;
  }
}
