/*
 * Hosts a single fragment, chosen by the class name in the CLASS_NAME extra, so a screen can be
 * opened without its own activity class. The fragment receives all of the intent's extras as its
 * arguments, including the class name itself.
 */
package com.obneren.jinjiadoctor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obneren.jinjiadoctor.R;

/**
 * 承载一个Fragment的页面：类名由extra "_class_name"给出，其余extra作为Fragment的参数
 */
public class BaseFragmentActivity extends BaseActivity {

    public static final String CLASS_NAME = "_class_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would put two copies on screen.
        if (savedInstanceState == null) {
            // Instantiation fails if the extra is missing or does not name a Fragment class.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(CLASS_NAME), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, fragment.getClass().getName())
                    .commit();
        }
    }

    @Override
    protected void initView() {
    }
}
