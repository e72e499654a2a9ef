/*
 * Binds RecipeFragment's state layout after the base binder runs; the lookup is optional, so a
 * layout without content_container leaves mStateLayout null instead of failing. unbind clears the
 * field.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

public class RecipeFragment$$ViewBinder<T extends RecipeFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
