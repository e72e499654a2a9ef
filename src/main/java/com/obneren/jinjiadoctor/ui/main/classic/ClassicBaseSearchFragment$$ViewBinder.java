/*
 * Links a ClassicBaseSearchFragment to its views. bind fills mKeyword and mStateLayout and routes
 * taps on nav_back and nav_menu_text to back and click, and unbind clears both fields.
 */
package com.obneren.jinjiadoctor.ui.main.classic;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseFragment$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ClassicBaseSearchFragment$$ViewBinder<T extends ClassicBaseSearchFragment> extends BaseFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The keyword input is required, so binding fails with an error naming mKeyword if the layout
    // lacks it. The state layout and both buttons are optional.
    view = (View) finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
    target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
    view = (View) finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");

    view = (View) finder.findOptionalView(source, R.id.nav_back, null);
    if (view != null) {
      // Each button is wired only when it is present, through a debouncing listener that ignores
      // rapid repeat taps.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.back();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.nav_menu_text, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.click();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mKeyword = null;
    target.mStateLayout = null;
  }
}
