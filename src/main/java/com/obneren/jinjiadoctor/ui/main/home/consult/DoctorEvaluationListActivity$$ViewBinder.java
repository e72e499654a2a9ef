/*
 * Binds the evaluation list's title and state layout after the base binding, and clears both
 * fields on unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home.consult;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class DoctorEvaluationListActivity$$ViewBinder<T extends DoctorEvaluationListActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.nav_title, "field 'mTitle'");
    // Unlike the title, the content container is looked up as optional, which matches the
    // @Nullable field, so a layout without it does not fail at this lookup.
    view = finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = finder.<SimpleStateLayout>castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mTitle = null;
    target.mStateLayout = null;
  }
}
