/*
 * Wires the fragment's state-layout field to its view, after the base fragment's own bindings.
 * bind looks up the required R.id.content_container view in source and casts it into mStateLayout;
 * unbind clears that field once the base class has unbound.
 */
package com.obneren.jinjiadoctor.ui.main.classic.diet;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class IngredientFragment$$ViewBinder<T extends IngredientFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mStateLayout = null;
  }
}
