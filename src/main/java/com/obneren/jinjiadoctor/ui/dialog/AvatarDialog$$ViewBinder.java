/*
 * Connects the three optional buttons of an AvatarDialog's view to its takePhoto, takePictures and
 * cancel methods through debounced click listeners. A button missing from the layout simply gets
 * no handler. No fields are bound, so unbind has nothing to clear.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class AvatarDialog$$ViewBinder<T extends AvatarDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.take_photo, null);
    if (view != null) {
      // The debouncing listener ignores a click that arrives before its previous click has been
      // reset, so a quick double tap does not start two activities.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.takePhoto();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.take_pictures, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.takePictures();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.cancel, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancel();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
  }
}
