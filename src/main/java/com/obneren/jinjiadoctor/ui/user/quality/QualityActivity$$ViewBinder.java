/*
 * Binds the views of QualityActivity's layout onto the activity's fields and attaches click
 * handlers, then releases those field references in unbind. bind first lets the base binder handle
 * the inherited fields, then looks up each id in the source, casts it to the field's type and
 * assigns it. Containers and the job-title text route taps to the activity's shared click(View),
 * and the submit button calls submit(). unbind reverses the field assignments after the base class
 * has done its own.
 */
package com.obneren.jinjiadoctor.ui.user.quality;

import android.view.View;

import butterknife.ButterKnife;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

/**
 * The type parameter lets one binder serve QualityActivity and any subclass, and extending the
 * base binder keeps the inherited fields bound.
 */
public class QualityActivity$$ViewBinder<T extends QualityActivity> extends BaseActivity$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Runs before the subclass fields so that base-class bindings exist by the time the views
        // here are assigned.
        super.bind(finder, target, source);
        // One local variable is reused for every lookup, so each listener is set on the view found
        // just above it.
        View view;
        view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.nav_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'submit'");
        target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
        // ButterKnife's debouncing listener drops further taps that arrive before the first one
        // has been handled, so a quick double tap submits only once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                // submit takes no argument, so the clicked view is not passed on.
                target.submit();
            }
        });
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.sex_male, "field 'mSexMale'");
        target.mSexMale = finder.castView(view, R.id.sex_male, "field 'mSexMale'");
        view = finder.findRequiredView(source, R.id.sex_female, "field 'mSexFemale'");
        target.mSexFemale = finder.castView(view, R.id.sex_female, "field 'mSexFemale'");
        view = finder.findRequiredView(source, R.id.id_card, "field 'mIdCard'");
        target.mIdCard = finder.castView(view, R.id.id_card, "field 'mIdCard'");
        view = finder.findRequiredView(source, R.id.id_card_front, "field 'mIdCardFront'");
        target.mIdCardFront = finder.castView(view, R.id.id_card_front, "field 'mIdCardFront'");
        view = finder.findRequiredView(source, R.id.id_card_front_container, "field 'mIdCardFrontContainer' and method 'click'");
        target.mIdCardFrontContainer = finder.castView(view, R.id.id_card_front_container, "field 'mIdCardFrontContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                // The clicked view is forwarded because every container shares the single click
                // handler, which switches on the view's id.
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.id_card_reverse, "field 'mIdCardReverse'");
        target.mIdCardReverse = finder.castView(view, R.id.id_card_reverse, "field 'mIdCardReverse'");
        view = finder.findRequiredView(source, R.id.id_card_reverse_container, "field 'mIdCardReverseContainer' and method 'click'");
        target.mIdCardReverseContainer = finder.castView(view, R.id.id_card_reverse_container, "field 'mIdCardReverseContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
        target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.avatar_container, "field 'mAvatarContainer' and method 'click'");
        target.mAvatarContainer = finder.castView(view, R.id.avatar_container, "field 'mAvatarContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.professional_certificate, "field 'mProfessionalCertificate'");
        target.mProfessionalCertificate = finder.castView(view, R.id.professional_certificate, "field 'mProfessionalCertificate'");
        view = finder.findRequiredView(source, R.id.professional_certificate_container, "field 'mProfessionalCertificateContainer' and method 'click'");
        target.mProfessionalCertificateContainer = finder.castView(view, R.id.professional_certificate_container, "field 'mProfessionalCertificateContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.professional_title, "field 'mProfessionalTitle'");
        target.mProfessionalTitle = finder.castView(view, R.id.professional_title, "field 'mProfessionalTitle'");
        view = finder.findRequiredView(source, R.id.professional_title_container, "field 'mProfessionalTitleContainer' and method 'click'");
        target.mProfessionalTitleContainer = finder.castView(view, R.id.professional_title_container, "field 'mProfessionalTitleContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.professional_job_container, "field 'mProfessionalJobContainer' and method 'click'");
        target.mProfessionalJobContainer = finder.castView(view, R.id.professional_job_container, "field 'mProfessionalJobContainer'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
        // The job-title text has its own listener as well as its container, so a tap on either
        // reaches the same case in click.
        view = finder.findRequiredView(source, R.id.professional_job, "field 'mProfessionalJob' and method 'click'");
        target.mProfessionalJob = finder.castView(view, R.id.professional_job, "field 'mProfessionalJob'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The base class is unbound first, mirroring the order in bind.
        super.unbind(target);
        // Nulling the fields drops the activity's references to the views; the click listeners set
        // in bind are not removed here and stay on the views.
        target.mTitle = null;
        target.mSubmit = null;
        target.mName = null;
        target.mSexMale = null;
        target.mSexFemale = null;
        target.mIdCard = null;
        target.mIdCardFront = null;
        target.mIdCardFrontContainer = null;
        target.mIdCardReverse = null;
        target.mIdCardReverseContainer = null;
        target.mAvatar = null;
        target.mAvatarContainer = null;
        target.mProfessionalCertificate = null;
        target.mProfessionalCertificateContainer = null;
        target.mProfessionalTitle = null;
        target.mProfessionalTitleContainer = null;
        target.mProfessionalJobContainer = null;
        target.mProfessionalJob = null;
    }
}
