/*
 * First step of entering a six-digit payment password. initView sets the title and focuses the
 * input, next() checks the entry and passes it to PayPassword2Activty under request code 10, and
 * onActivityResult closes this screen once that second step reports RESULT_OK.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.arron.passwordview.PasswordView;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.util.UIUtils;

public class PayPasswordActivty extends BaseActivity {

    @Bind(R.id.passwordView)
    PasswordView mPasswordView;
    @Bind(R.id.nav_title)
    TextView mTitle;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from request 10 closes this screen; a cancelled second step
        // leaves it open for another entry.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            finish();
        }
    }

    @Override
    protected void initView() {
        // Status 0, which is also the default when the extra is missing, titles the screen for
        // setting a password; any other value titles it for changing one.
        int pwd = getIntent().getIntExtra("status", 0);
        mTitle.setText(pwd == 0 ? "设置支付密码" : "修改支付密码");
        mPasswordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {

            }

            @Override
            public void keyEnterPress(String password, boolean isInput) {

            }

            @Override
            public void passwordComplete() {
            }
        });
        // Focus is requested 500 ms later through the view's message queue rather than during
        // initView.
        mPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mPasswordView);
            }
        }, 500);
    }

    @OnClick(R.id.next)
    public void next() {
        String passwords = mPasswordView.getPassword();
        if (TextUtils.isEmpty(passwords)) {
            App.showMsg("请正确输入支付密码");
        } else if (passwords.length() < 6) {
            App.showMsg("请输入6位支付密码");
        } else {
            startActivityForResult(new Intent(getBaseContext(), PayPassword2Activty.class)
                    .putExtra("data", passwords), 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);
    }
}
