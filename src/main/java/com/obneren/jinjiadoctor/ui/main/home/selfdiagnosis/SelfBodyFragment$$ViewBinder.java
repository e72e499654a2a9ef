/*
 * Butter Knife binding for SelfBodyFragment: bind runs the base binding first, then looks up the
 * two required SimpleStateLayout containers by id, casts them and assigns them to the fragment's
 * fields. If the optional nav menu view exists, it wires a debounced click to target.click().
 * unbind clears the two container fields after the base unbind.
 */
package com.obneren.jinjiadoctor.ui.main.home.selfdiagnosis;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

// Generated code from Butter Knife. Do not modify!
public class SelfBodyFragment$$ViewBinder<T extends SelfBodyFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tag_fragment_container, "field 'mTagContainer'");
    target.mTagContainer = (SimpleStateLayout) finder.castView(view, R.id.tag_fragment_container, "field 'mTagContainer'");
    view = finder.findRequiredView(source, R.id.content_fragment_container, "field 'mContentContainer'");
    target.mContentContainer = (SimpleStateLayout) finder.castView(view, R.id.content_fragment_container, "field 'mContentContainer'");
    // The nav menu view is optional, so a layout without it binds without error and simply has no
    // next-step button.
    view = finder.findOptionalView(source, R.id.nav_menu_text, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTagContainer = null;
    target.mContentContainer = null;
  }
}
