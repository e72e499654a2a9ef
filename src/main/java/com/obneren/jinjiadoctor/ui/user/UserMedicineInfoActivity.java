/*
 * Shows the activity_user_medicine_info layout, and initView is empty, so no views are filled in
 * or handled.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.os.Bundle;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

public class UserMedicineInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_medicine_info);
    }

    @Override
    protected void initView() {

    }
}
