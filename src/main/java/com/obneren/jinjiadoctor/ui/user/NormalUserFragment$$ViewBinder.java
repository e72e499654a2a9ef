/*
 * Wires the profile screen's views for ButterKnife on top of the base binder. Each of six rows has
 * a value view and a container. Every view is required, so a missing id makes binding throw. Each
 * container's click goes to click(View) along with the tapped view, so the target can tell rows
 * apart by id, and the listeners ignore rapid repeat taps. unbind clears all twelve fields after
 * the base unbind but leaves the listeners on the views.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class NormalUserFragment$$ViewBinder<T extends NormalUserFragment> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    // This description is used only in the error message, and it names both the field and the
    // click method that need this view.
    view = finder.findRequiredView(source, R.id.user_avatar_container, "field 'mUserAvatarContainer' and method 'click'");
    target.mUserAvatarContainer = finder.castView(view, R.id.user_avatar_container, "field 'mUserAvatarContainer'");
    // The listener is attached to view while it still holds the container just found. The next
    // lookup reassigns view, so each listener must be set before that lookup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped container, whose id click(View) switches on.
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_nickname, "field 'mUserNickname'");
    target.mUserNickname = finder.castView(view, R.id.user_nickname, "field 'mUserNickname'");
    view = finder.findRequiredView(source, R.id.user_nickname_container, "field 'mUserNicknameContainer' and method 'click'");
    target.mUserNicknameContainer = finder.castView(view, R.id.user_nickname_container, "field 'mUserNicknameContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_sex, "field 'mUserSex'");
    target.mUserSex = finder.castView(view, R.id.user_sex, "field 'mUserSex'");
    view = finder.findRequiredView(source, R.id.user_sex_container, "field 'mUserSexContainer' and method 'click'");
    target.mUserSexContainer = finder.castView(view, R.id.user_sex_container, "field 'mUserSexContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_phone, "field 'mUserPhone'");
    target.mUserPhone = finder.castView(view, R.id.user_phone, "field 'mUserPhone'");
    view = finder.findRequiredView(source, R.id.user_phone_container, "field 'mUserPhoneContainer' and method 'click'");
    target.mUserPhoneContainer = finder.castView(view, R.id.user_phone_container, "field 'mUserPhoneContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_address, "field 'mUserAddress'");
    target.mUserAddress = finder.castView(view, R.id.user_address, "field 'mUserAddress'");
    view = finder.findRequiredView(source, R.id.user_address_container, "field 'mUserAddressContainer' and method 'click'");
    target.mUserAddressContainer = finder.castView(view, R.id.user_address_container, "field 'mUserAddressContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The binding row follows the same pattern as the rows above.
    view = finder.findRequiredView(source, R.id.user_binding, "field 'mUserBinding'");
    target.mUserBinding = finder.castView(view, R.id.user_binding, "field 'mUserBinding'");
    view = finder.findRequiredView(source, R.id.user_binding_container, "field 'mUserBindingContainer' and method 'click'");
    target.mUserBindingContainer = finder.castView(view, R.id.user_binding_container, "field 'mUserBindingContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields releases the views held by the screen once the base unbind has run.
    target.mUserAvatar = null;
    target.mUserAvatarContainer = null;
    target.mUserNickname = null;
    target.mUserNicknameContainer = null;
    target.mUserSex = null;
    target.mUserSexContainer = null;
    target.mUserPhone = null;
    target.mUserPhoneContainer = null;
    target.mUserAddress = null;
    target.mUserAddressContainer = null;
    target.mUserBinding = null;
    target.mUserBindingContainer = null;
  }
}
