/*
 * Wires an AddressListDialog to its inflated view. It looks up the title and radio-group views and
 * stores them in the dialog's fields, and it attaches debounced click handlers that call cancel()
 * and submit(). bind must run before the dialog touches mTitle or mListContainer, and unbind sets
 * those two fields back to null.
 */
package com.obneren.jinjiadoctor.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;

public class AddressListDialog$$ViewBinder<T extends AddressListDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the title or list container is absent from the layout. The
    // cancel and submit buttons below are optional and are just left without a handler when
    // missing.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.shop_list_container, "field 'mListContainer'");
    target.mListContainer = finder.castView(view, R.id.shop_list_container, "field 'mListContainer'");
    view = finder.findOptionalView(source, R.id.cancel, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancel();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.submit, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.submit();
        }
      });
    }
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mListContainer = null;
  }
}
