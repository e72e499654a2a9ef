/*
 * Connects the book reader's views to BookInfoActivity. bind calls the parent binder, then for
 * eight ids finds each required view in source, casts it to the field's declared type and assigns
 * it. unbind clears the same eight fields after the parent's unbind.
 */
package com.obneren.jinjiadoctor.ui.main.classic.book;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BookInfoActivity$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.main.classic.book.BookInfoActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The string names the field in the error raised when a required id is absent from the layout.
    // A layout change that drops one of these ids therefore fails here at bind time, not later as
    // a null field.
    view = finder.findRequiredView(source, R.id.content_container, "field 'mStateLayout'");
    target.mStateLayout = finder.castView(view, R.id.content_container, "field 'mStateLayout'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'mSlidingUpPanelLayout'");
    target.mSlidingUpPanelLayout = finder.castView(view, R.id.sliding_layout, "field 'mSlidingUpPanelLayout'");
    view = finder.findRequiredView(source, R.id.dragView, "field 'mDragView'");
    target.mDragView = finder.castView(view, R.id.dragView, "field 'mDragView'");
    // Field names differ from ids here: list binds to mTopicView and look_list binds to
    // mChapterView, so renaming either side must keep the pairing.
    view = finder.findRequiredView(source, R.id.list, "field 'mTopicView'");
    target.mTopicView = finder.castView(view, R.id.list, "field 'mTopicView'");
    view = finder.findRequiredView(source, R.id.look_pre, "field 'mPre'");
    target.mPre = finder.castView(view, R.id.look_pre, "field 'mPre'");
    view = finder.findRequiredView(source, R.id.look_next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.look_next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.look_list, "field 'mChapterView'");
    target.mChapterView = finder.castView(view, R.id.look_list, "field 'mChapterView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // After unbind, any use of these fields in the activity sees null.
    target.mStateLayout = null;
    target.mTitle = null;
    target.mSlidingUpPanelLayout = null;
    target.mDragView = null;
    target.mTopicView = null;
    target.mPre = null;
    target.mNext = null;
    target.mChapterView = null;
  }
}
