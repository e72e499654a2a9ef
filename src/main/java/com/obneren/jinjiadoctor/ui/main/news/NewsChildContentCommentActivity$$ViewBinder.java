/*
 * Wires the comment screen's views. bind looks up the required content view into mContent and
 * makes the nav_menu_text view call commit on click through a debouncing listener. unbind clears
 * mContent after the parent binder's unbind.
 */
package com.obneren.jinjiadoctor.ui.main.news;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class NewsChildContentCommentActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.news.NewsChildContentCommentActivity> extends com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the BaseActivity fields are bound before this screen's own
    // fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'commit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mContent = null;
  }
}
