/*
 * Looks up the four views by id and assigns them to the target's mWX, mQQ, mWXIcon and mQQIcon
 * fields after the base binder has run. unbind() nulls the same four fields, so the screen stops
 * holding these views once the base unbind has run.
 */
package com.obneren.jinjiadoctor.ui.user.binding;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class BindFragment$$ViewBinder<T extends com.obneren.jinjiadoctor.ui.user.binding.BindFragment> extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView takes the field name as its last argument, so a layout without one of these
    // ids fails here with that name.
    view = finder.findRequiredView(source, R.id.binding_wx, "field 'mWX'");
    target.mWX = finder.castView(view, R.id.binding_wx, "field 'mWX'");
    view = finder.findRequiredView(source, R.id.binding_qq, "field 'mQQ'");
    target.mQQ = finder.castView(view, R.id.binding_qq, "field 'mQQ'");
    view = finder.findRequiredView(source, R.id.binding_wx_icon, "field 'mWXIcon'");
    target.mWXIcon = finder.castView(view, R.id.binding_wx_icon, "field 'mWXIcon'");
    view = finder.findRequiredView(source, R.id.binding_qq_icon, "field 'mQQIcon'");
    target.mQQIcon = finder.castView(view, R.id.binding_qq_icon, "field 'mQQIcon'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mWX = null;
    target.mQQ = null;
    target.mWXIcon = null;
    target.mQQIcon = null;
  }
}
