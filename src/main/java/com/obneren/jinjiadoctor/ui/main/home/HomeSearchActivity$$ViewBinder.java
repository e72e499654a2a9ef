/*
 * Wires HomeSearchActivity's views after the base binder runs: the state layout and keyword field
 * are required and looked up by id, while the search menu text is optional and, when present,
 * forwards debounced clicks to click(). unbind clears the two fields so the activity no longer
 * holds those views.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class HomeSearchActivity$$ViewBinder<T extends HomeSearchActivity> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = (SimpleStateLayout) finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.keyword_input, "field 'mKeyword'");
    target.mKeyword = (EditText) finder.castView(view, R.id.keyword_input, "field 'mKeyword'");
    // A null result is tolerated here, so a layout without the menu text still binds.
    view = finder.findOptionalView(source, R.id.nav_menu_text, null);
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

    target.mStateLayout = null;
    target.mKeyword = null;
  }
}
