/*
 * Binds the two views of ArchiveSelfDiagnosisInfoActivity to its fields after the base binder
 * binds its own, and clears them on unbind.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ArchiveSelfDiagnosisInfoActivity$$ViewBinder<T extends ArchiveSelfDiagnosisInfoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws an error naming the field if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields stops the activity from holding the views after unbinding.
    target.mStateLayout = null;
    target.mTitle = null;
  }
}
