/*
 * Edits an existing patient. initView reads the patient from the intent, fills the form and stores
 * the patient_id in the map field. submit validates the form like the add screen and sends that
 * same map, now holding the form values, to editPatient; unlike the add screen, both history
 * fields are always sent. On success the activity sets result -1 and finishes, and 150 ms after
 * initView the soft keyboard is requested.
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
import com.obneren.jinjiadoctor.data.ConstitutionBeen;
import com.obneren.jinjiadoctor.util.UIUtils;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PatientEditFragment extends BaseActivity {
  @Bind(R.id.patient_name) EditText mPatientName;
  @Bind(R.id.patient_sex_male) CheckBox mPatientSexMale;
  @Bind(R.id.patient_sex_female) CheckBox mPatientSexFemale;
  @Bind(R.id.patient_age) EditText mPatientAge;
  @Bind(R.id.patient_allergic_history) EditText mPatientAllergicHistory;
  @Bind(R.id.patient_medical_history) EditText mPatientMedicalHistory;
  @Bind(R.id.decoction_icon) ImageView decoction_icon;

  /**
   * Shared between initView and submit: patient_id is put once and each submit overwrites the
   * other keys, so a second attempt sends the current values with the same id.
   */
  HashMap<String, String> map = new HashMap<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_patient_edit);
  }

  @Override protected void initView() {
    // The starting intent must carry a ConstitutionBeen under "data"; otherwise getParcelableExtra
    // returns null and the next line throws.
    ConstitutionBeen item = getIntent().getParcelableExtra("data");

    map.put("patient_id", item.getPatient_id());
    mPatientName.setText(item.getName());
    // Moves the cursor to the end of the prefilled name.
    mPatientName.setSelection(item.getName().length());
    mPatientAge.setText(item.getAge());
    mPatientAllergicHistory.setText(item.getAllergic_history());
    mPatientMedicalHistory.setText(item.getMedical_history());
    // TextUtils.equals tolerates null, so any sex other than exactly "male", null included, checks
    // the female box.
    if (TextUtils.equals("male", item.getSex())) {
      mPatientSexMale.setChecked(true);
    } else {
      mPatientSexFemale.setChecked(true);
    }
    // Only an is_default of 1 preselects the icon; 0 or any other value leaves it unselected.
    decoction_icon.setSelected(item.getIs_default() == 1);
    // The exclusion listeners are attached after the initial setChecked call, so prefilling does
    // not run them.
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
    decoction_icon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (decoction_icon.isSelected()) {
          decoction_icon.setSelected(false);
        } else {
          decoction_icon.setSelected(true);
        }
      }
    });

    // Posting on the name field runs the keyboard request on the main thread 150 ms later rather
    // than during initView.
    mPatientName.postDelayed(new Runnable() {
      @Override public void run() {
        UIUtils.showSoftInput(getBaseContext());
      }
    }, 150);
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
        int age = Integer.parseInt(mPatientAge.getText().toString());
        // Same 0 to 150 range as the add screen; text such as "abc" goes to the catch instead.
        if (age > 150 || age < 0) {
          UIUtils.requestFocus(mPatientAge);
          mPatientAge.setError("年龄不合理");
        } else {
          map.put("name", mPatientName.getText().toString());
          map.put("sex", mPatientSexMale.isChecked() ? "male" : "female");
          map.put("age", String.valueOf(age));
          // An emptied history is sent empty, so it can be cleared.
          map.put("medical_history", mPatientMedicalHistory.getText().toString());
          map.put("allergic_history", mPatientAllergicHistory.getText().toString());
          map.put("is_default", decoction_icon.isSelected() ? "1" : "0");

          // Runs on an io thread and delivers to the main thread, where onSuccess finishes the
          // activity.
          Api.getIntance().getService().editPatient(map).compose(getThis().bindToLifecycle())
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
