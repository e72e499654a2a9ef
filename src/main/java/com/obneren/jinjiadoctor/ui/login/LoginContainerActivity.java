/*
 * Shows one login-related fragment, chosen by the intent's type extra, inside a white full-screen
 * container built in code. All intent extras are passed to the fragment as its arguments.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;

public class LoginContainerActivity extends BaseActivity {
    final public static String TAG = "LoginContainerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getBaseContext());
        // This id is the container that the fragment transaction in initView adds to.
        frameLayout.setId(R.id.fragment_container);
        frameLayout.setFitsSystemWindows(true);
        frameLayout.setBackgroundColor(Color.WHITE);
        setContentView(frameLayout);
    }

    @Override
    protected void initView() {
        // A missing type defaults to 1. Type 1 picks FindPasswordFragment, 2 picks
        // ResiterFragment, and any other value picks BindPhoneFragment; for example, the
        // registration redirects in LoginActivity send 2 together with openid and platform.
        int type = getIntent().getIntExtra("type", 1);
        Fragment fragment;
        if (type == 1) {
            fragment = new FindPasswordFragment();
        } else if (type == 2) {
            fragment = new ResiterFragment();
        } else {
            fragment = new BindPhoneFragment();
        }
        // Passing the extras along lets the fragment read values such as openid and platform.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

    }
}
