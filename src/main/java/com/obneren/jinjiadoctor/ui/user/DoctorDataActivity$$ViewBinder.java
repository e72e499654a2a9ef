/*
 * Binds DoctorDataActivity's view fields to the views of its layout through ButterKnife's Finder,
 * and clears them again. bind first lets the base binder fill the BaseActivity fields, then looks
 * up each id in source and assigns the cast view to the matching field on target. unbind does the
 * reverse: it clears the base fields and then sets every field that bind assigned back to null.
 * The two methods must stay in step, so any field added to bind needs a matching line in unbind.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

/**
 * T is bounded by DoctorDataActivity, so this binder also fills these fields for any subclass of
 * the activity. Because it extends the base binder, one call handles the fields of both class
 * levels.
 */
public class DoctorDataActivity$$ViewBinder<T extends DoctorDataActivity> extends BaseActivity$$ViewBinder<T> {

    /**
     * findRequiredView throws when an id is absent from source. Binding therefore stops at the
     * first missing view, and every field after it stays unset.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The base binder runs first, so BaseActivity's own fields are set before this class's
        // fields. The lookups after it do not depend on each other.
        super.bind(finder, target, source);
        // One local is reused for every lookup; it only holds the found view between the find and
        // the cast.
        View view;
        // The quoted string names the field, and ButterKnife puts it in the error it raises, so a
        // failure message points at the field that could not be bound.
        view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
        // castView returns the view as the declared field type: ImageView here, ViewGroup or
        // TextView elsewhere. A layout view of an incompatible type makes binding fail here rather
        // than at first use.
        target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
        view = finder.findRequiredView(source, R.id.user_avatar_container, "field 'mUserAvatarContainer'");
        target.mUserAvatarContainer = finder.castView(view, R.id.user_avatar_container, "field 'mUserAvatarContainer'");
        view = finder.findRequiredView(source, R.id.user_nickname, "field 'mUserNickname'");
        target.mUserNickname = finder.castView(view, R.id.user_nickname, "field 'mUserNickname'");
        view = finder.findRequiredView(source, R.id.user_nickname_container, "field 'mUserNicknameContainer'");
        target.mUserNicknameContainer = finder.castView(view, R.id.user_nickname_container, "field 'mUserNicknameContainer'");
        view = finder.findRequiredView(source, R.id.user_sex, "field 'mUserSex'");
        target.mUserSex = finder.castView(view, R.id.user_sex, "field 'mUserSex'");
        view = finder.findRequiredView(source, R.id.user_sex_container, "field 'mUserSexContainer'");
        target.mUserSexContainer = finder.castView(view, R.id.user_sex_container, "field 'mUserSexContainer'");
        view = finder.findRequiredView(source, R.id.user_phone, "field 'mUserPhone'");
        target.mUserPhone = finder.castView(view, R.id.user_phone, "field 'mUserPhone'");
        view = finder.findRequiredView(source, R.id.user_phone_container, "field 'mUserPhoneContainer'");
        target.mUserPhoneContainer = finder.castView(view, R.id.user_phone_container, "field 'mUserPhoneContainer'");
        // The introduction container is the only row bound without a label view; the activity uses
        // it purely as a click target.
        view = finder.findRequiredView(source, R.id.user_introduction_container, "field 'mUserIntroductionContainer'");
        target.mUserIntroductionContainer = finder.castView(view, R.id.user_introduction_container, "field 'mUserIntroductionContainer'");
        view = finder.findRequiredView(source, R.id.user_binding, "field 'mUserBinding'");
        target.mUserBinding = finder.castView(view, R.id.user_binding, "field 'mUserBinding'");
        view = finder.findRequiredView(source, R.id.user_binding_container, "field 'mUserBindingContainer'");
        target.mUserBindingContainer = finder.castView(view, R.id.user_binding_container, "field 'mUserBindingContainer'");
        view = finder.findRequiredView(source, R.id.user_department, "field 'mUserDepartment'");
        target.mUserDepartment = finder.castView(view, R.id.user_department, "field 'mUserDepartment'");
        view = finder.findRequiredView(source, R.id.user_department_container, "field 'mUserDepartmentContainer'");
        target.mUserDepartmentContainer = finder.castView(view, R.id.user_department_container, "field 'mUserDepartmentContainer'");
        view = finder.findRequiredView(source, R.id.user_area, "field 'mUserArea'");
        target.mUserArea = finder.castView(view, R.id.user_area, "field 'mUserArea'");
        view = finder.findRequiredView(source, R.id.user_area_container, "field 'mUserAreaContainer'");
        target.mUserAreaContainer = finder.castView(view, R.id.user_area_container, "field 'mUserAreaContainer'");
        view = finder.findRequiredView(source, R.id.user_job, "field 'mUserJob'");
        target.mUserJob = finder.castView(view, R.id.user_job, "field 'mUserJob'");
        view = finder.findRequiredView(source, R.id.user_job_container, "field 'mUserJobContainer'");
        target.mUserJobContainer = finder.castView(view, R.id.user_job_container, "field 'mUserJobContainer'");
        // Each label is looked up before its container, but the two are separate required lookups.
        // A missing container fails binding even when its label is present.
        view = finder.findRequiredView(source, R.id.user_g, "field 'mUserG'");
        target.mUserG = finder.castView(view, R.id.user_g, "field 'mUserG'");
        view = finder.findRequiredView(source, R.id.user_g_container, "field 'mUserGContainer'");
        target.mUserGContainer = finder.castView(view, R.id.user_g_container, "field 'mUserGContainer'");
        view = finder.findRequiredView(source, R.id.user_j, "field 'mUserJ'");
        target.mUserJ = finder.castView(view, R.id.user_j, "field 'mUserJ'");
        view = finder.findRequiredView(source, R.id.user_j_container, "field 'mUserJContainer'");
        target.mUserJContainer = finder.castView(view, R.id.user_j_container, "field 'mUserJContainer'");
        view = finder.findRequiredView(source, R.id.user_gg, "field 'mUserGg'");
        target.mUserGg = finder.castView(view, R.id.user_gg, "field 'mUserGg'");
        view = finder.findRequiredView(source, R.id.user_gg_container, "field 'mUserGgContainer'");
        target.mUserGgContainer = finder.castView(view, R.id.user_gg_container, "field 'mUserGgContainer'");
        view = finder.findRequiredView(source, R.id.user_gf, "field 'mUserGf'");
        target.mUserGf = finder.castView(view, R.id.user_gf, "field 'mUserGf'");
        view = finder.findRequiredView(source, R.id.user_gf_container, "field 'mUserGfContainer'");
        target.mUserGfContainer = finder.castView(view, R.id.user_gf_container, "field 'mUserGfContainer'");
        view = finder.findRequiredView(source, R.id.user_ff, "field 'mUserFf'");
        target.mUserFf = finder.castView(view, R.id.user_ff, "field 'mUserFf'");
        view = finder.findRequiredView(source, R.id.user_ff_container, "field 'mUserFfContainer'");
        target.mUserFfContainer = finder.castView(view, R.id.user_ff_container, "field 'mUserFfContainer'");
        view = finder.findRequiredView(source, R.id.user_fz, "field 'mUserFz'");
        target.mUserFz = finder.castView(view, R.id.user_fz, "field 'mUserFz'");
        view = finder.findRequiredView(source, R.id.user_fz_container, "field 'mUserFzContainer'");
        target.mUserFzContainer = finder.castView(view, R.id.user_fz_container, "field 'mUserFzContainer'");
    }

    /**
     * Drops the view references so the target no longer holds its views after unbinding; the base
     * class's fields are cleared first through super.
     */
    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Every field assigned in bind is reset here. A field left out of this list would keep its
        // view reachable after unbind.
        target.mUserAvatar = null;
        target.mUserAvatarContainer = null;
        target.mUserNickname = null;
        target.mUserNicknameContainer = null;
        target.mUserSex = null;
        target.mUserSexContainer = null;
        target.mUserPhone = null;
        target.mUserPhoneContainer = null;
        target.mUserIntroductionContainer = null;
        target.mUserBinding = null;
        target.mUserBindingContainer = null;
        target.mUserDepartment = null;
        target.mUserDepartmentContainer = null;
        target.mUserArea = null;
        target.mUserAreaContainer = null;
        target.mUserJob = null;
        target.mUserJobContainer = null;
        target.mUserG = null;
        target.mUserGContainer = null;
        target.mUserJ = null;
        target.mUserJContainer = null;
        target.mUserGg = null;
        target.mUserGgContainer = null;
        target.mUserGf = null;
        target.mUserGfContainer = null;
        target.mUserFf = null;
        target.mUserFfContainer = null;
        target.mUserFz = null;
        target.mUserFzContainer = null;
    }
}
