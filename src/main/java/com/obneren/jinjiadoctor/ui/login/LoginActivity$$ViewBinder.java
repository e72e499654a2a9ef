/*
 * Connects LoginActivity's layout to its code. bind looks up the phone and password inputs, stores
 * them in the activity's fields, and attaches click listeners that forward taps on five views to
 * findPassword, registerNow, loginWechat, loginQQ and login. unbind undoes only the field
 * assignments; the listeners stay on the views.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class LoginActivity$$ViewBinder<T extends LoginActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so views declared by BaseActivity are bound before this
    // class's own.
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so a renamed
    // id is caught at bind time instead of surfacing later as a null field.
    view = finder.findRequiredView(source, R.id.phone_input, "field 'mPhoneInput'");
    target.mPhoneInput = finder.castView(view, R.id.phone_input, "field 'mPhoneInput'");
    view = finder.findRequiredView(source, R.id.password_input, "field 'mPasswordInput'");
    target.mPasswordInput = finder.castView(view, R.id.password_input, "field 'mPasswordInput'");
    view = finder.findRequiredView(source, R.id.find_password, "method 'findPassword'");
    // A debouncing listener drops clicks that arrive right after an accepted one, so a double tap
    // does not open two screens or send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.findPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.register_now, "method 'registerNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.registerNow();
      }
    });
    view = finder.findRequiredView(source, R.id.login_wechat, "method 'loginWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.loginWechat();
      }
    });
    view = finder.findRequiredView(source, R.id.login_qq, "method 'loginQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.loginQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.login, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.login();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mPhoneInput = null;
    target.mPasswordInput = null;
  }
}
