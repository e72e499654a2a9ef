/*
 * Binds FastReplyActivity after the base binder: the state layout is looked up by id and cast into
 * mParentStateLayout. The required nav menu text calls addReply() through a debounced listener.
 * unbind clears mParentStateLayout; a missing view makes bind fail.
 */
package com.obneren.jinjiadoctor.ui.main.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class FastReplyActivity$$ViewBinder<T extends FastReplyActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mParentStateLayout'");
    target.mParentStateLayout = finder.castView(view, R.id.content_container, "field 'mParentStateLayout'");
    view = finder.findRequiredView(source, R.id.nav_menu_text, "method 'addReply'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.addReply();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mParentStateLayout = null;
  }
}
