/*
 * Connects the four share-dialog buttons to the target's click(View) method. bind looks up each
 * view by id in the source and attaches a debouncing listener that forwards the tapped view.
 * unbind does nothing because no field references are kept.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes the bind fail if an id is missing from the layout, so all four ids
    // must exist in the inflated view. The string names the bound method for that error message.
    view = finder.findRequiredView(source, R.id.invitation_wx, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invitation_wx_circle, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invitation_qq, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invitation_cancel, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
