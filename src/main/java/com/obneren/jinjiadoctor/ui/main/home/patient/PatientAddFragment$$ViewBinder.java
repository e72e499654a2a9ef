/*
 * Binds a PatientAddFragment instance to its layout. After the base binder runs, bind finds each
 * view by id in source, casts it to the target field's type and stores it, then routes taps on the
 * submit button to target.submit(). Each lookup carries a description such as "field
 * 'mPatientName'", which ButterKnife puts in the error it throws when the view is missing or has
 * the wrong type. unbind reverses the field assignments.
 */
package com.obneren.jinjiadoctor.ui.main.home.patient;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;

public class PatientAddFragment$$ViewBinder<T extends PatientAddFragment>
    extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so its bindings are in place before these.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.patient_name, "field 'mPatientName'");
    target.mPatientName = finder.castView(view, R.id.patient_name, "field 'mPatientName'");
    view = finder.findRequiredView(source, R.id.patient_sex_male, "field 'mPatientSexMale'");
    target.mPatientSexMale =
        finder.castView(view, R.id.patient_sex_male, "field 'mPatientSexMale'");
    view = finder.findRequiredView(source, R.id.patient_sex_female, "field 'mPatientSexFemale'");
    target.mPatientSexFemale =
        finder.castView(view, R.id.patient_sex_female, "field 'mPatientSexFemale'");
    view = finder.findRequiredView(source, R.id.patient_age, "field 'mPatientAge'");
    target.mPatientAge = finder.castView(view, R.id.patient_age, "field 'mPatientAge'");
    view = finder.findRequiredView(source, R.id.patient_allergic_history,
        "field 'mPatientAllergicHistory'");
    target.mPatientAllergicHistory = finder.castView(view, R.id.patient_allergic_history,
        "field 'mPatientAllergicHistory'");
    view = finder.findRequiredView(source, R.id.patient_medical_history,
        "field 'mPatientMedicalHistory'");
    target.mPatientMedicalHistory = finder.castView(view, R.id.patient_medical_history,
        "field 'mPatientMedicalHistory'");
    view = finder.findRequiredView(source, R.id.decoction_icon, "field 'decoction_icon'");
    target.decoction_icon = finder.castView(view, R.id.decoction_icon, "field 'decoction_icon'");
    // The submit button is only looked up to take a listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    // DebouncingOnClickListener ignores further taps until the main thread has processed the
    // current one, so a quick double tap does not call submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // After the base unbind, the seven view fields are nulled; any access to them after unbind
    // throws a NullPointerException.
    target.mPatientName = null;
    target.mPatientSexMale = null;
    target.mPatientSexFemale = null;
    target.mPatientAge = null;
    target.mPatientAllergicHistory = null;
    target.mPatientMedicalHistory = null;
    target.decoction_icon = null;
  }
}
