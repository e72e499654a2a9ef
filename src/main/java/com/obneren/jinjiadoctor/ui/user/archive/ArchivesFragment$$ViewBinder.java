/*
 * Attaches three views of an archive screen to its fields by resource id, after first running the
 * base screen's binder, and clears them again on unbind. The toolbar and title views are required,
 * so a layout without them fails at bind time, while the state layout is looked up as optional.
 */
package com.obneren.jinjiadoctor.ui.user.archive;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

import me.oo.magicstatelayout.SimpleStateLayout;

public class ArchivesFragment$$ViewBinder<T extends ArchivesFragment> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.toolbar, "field 'frameLayout'");
    view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    // Optional lookup: if content_container is absent, mStateLayout is left null instead of
    // binding failing.
    view = (View) finder.findOptionalView(source, R.id.content_container, null);
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
  }

  /**
   * Nulls the same three fields bound above, after the base binder's own unbind.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.frameLayout = null;
    target.mTitle = null;
    target.mStateLayout = null;
  }
}
