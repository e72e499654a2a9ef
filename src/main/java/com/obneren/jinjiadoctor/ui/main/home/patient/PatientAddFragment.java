/*
 * Runs a patient form as an activity. onCreate installs the layout, initView makes the two sex
 * check boxes exclude each other and turns the icon into a toggle, and submit reads the resulting
 * state. submit validates in a fixed order and stops at the first failing field with a focus move
 * and an error; otherwise it builds a string map for the request. The request runs on an io
 * thread, delivers on the main thread and is tied to the activity's lifecycle through
 * bindToLifecycle.
 */
package com.obneren.jinjiadoctor.ui.main.home.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Form screen that checks a new patient's details and posts them with addPatient. When onSuccess runs
 * it sets -1 (Activity.RESULT_OK) and closes.
 */
public class PatientAddFragment extends BaseActivity {
  @Bind(R.id.patient_name) EditText mPatientName;
  @Bind(R.id.patient_sex_male) CheckBox mPatientSexMale;
  @Bind(R.id.patient_sex_female) CheckBox mPatientSexFemale;
  @Bind(R.id.patient_age) EditText mPatientAge;
  @Bind(R.id.patient_allergic_history) EditText mPatientAllergicHistory;
  @Bind(R.id.patient_medical_history) EditText mPatientMedicalHistory;
  @Bind(R.id.decoction_icon) ImageView decoction_icon;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_patient_second);
  }

  @Override protected void initView() {
    // Checking one box unchecks the other, so at most one is ever checked. Unchecking does
    // nothing, so both can end up empty, which submit rejects.
    mPatientSexMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) mPatientSexFemale.setChecked(false);
      }
    });
    mPatientSexFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) mPatientSexMale.setChecked(false);
      }
    });
    // Each tap flips the selected state; submit sends it as is_default, "1" when selected and "0"
    // otherwise.
    decoction_icon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (decoction_icon.isSelected()) {
          decoction_icon.setSelected(false);
        } else {
          decoction_icon.setSelected(true);
        }
      }
    });
  }

  @OnClick(R.id.submit) public void submit() {
    if (TextUtils.isEmpty(mPatientName.getText())) {
      UIUtils.requestFocus(mPatientName);
      mPatientName.setError("姓名为空");
    } else if (!mPatientSexMale.isChecked() && !mPatientSexFemale.isChecked()) {
      App.showMsg("请选择性别");
    } else if (TextUtils.isEmpty(mPatientAge.getText())) {
      UIUtils.requestFocus(mPatientAge);
      mPatientAge.setError("年龄为空");
    } else {
      try {
        // parseInt throws NumberFormatException for text such as "12a" or a value beyond int range
        // such as "9999999999"; the catch below handles it.
        int age = Integer.parseInt(mPatientAge.getText().toString());
        // The accepted range is 0 to 150 inclusive: 150 passes, while 151 and -1 get the error.
        if (age > 150 || age < 0) {
          UIUtils.requestFocus(mPatientAge);
          mPatientAge.setError("年龄不合理");
        } else {
          HashMap<String, String> map = new HashMap<>();
          map.put("name", mPatientName.getText().toString());
          map.put("sex", mPatientSexMale.isChecked() ? "male" : "female");
          // The parsed value is sent, not the raw text, so "007" goes out as "7".
          map.put("age", String.valueOf(age));
          // Empty history fields are left out of the map rather than sent as empty strings.
          if (!TextUtils.isEmpty(mPatientMedicalHistory.getText())) {
            map.put("medical_history", mPatientMedicalHistory.getText().toString());
          }
          if (!TextUtils.isEmpty(mPatientAllergicHistory.getText())) {
            map.put("allergic_history", mPatientAllergicHistory.getText().toString());
          }
          map.put("is_default", decoction_icon.isSelected() ? "1" : "0");

          // bindToLifecycle ends the subscription with the activity, so a late response does not
          // reach onSuccess after the screen is gone.
          Api.getIntance().getService().addPatient(map).compose(getThis().bindToLifecycle())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new BaseResult() {
                @Override protected void onSuccess(JsonObject o) {
                  setResult(-1);
                  finish();
                }
              });
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
        UIUtils.requestFocus(mPatientAge);
        mPatientAge.setError("年龄不正确");
      }
    }
  }
}
