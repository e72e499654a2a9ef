/*
 * Second step of setting a payment password. The user re-enters the password, which must match the
 * one passed in the data extra before it is sent to the server. On success the screen finishes
 * with RESULT_OK.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.arron.passwordview.PasswordView;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.util.UIUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayPassword2Activty extends BaseActivity {

    @Bind(R.id.passwordView)
    PasswordView mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password2);
    }

    @Override
    protected void initView() {
        // All three callbacks are empty, so validation happens only when next is tapped.
        mPasswordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changeText) {
            }

            @Override
            public void passwordComplete() {
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {
            }
        });
        // Focus is requested 500 ms later through the view's message queue, not during initView
        // itself.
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
            App.showMsg("请输入正确支付密码");
        } else if (passwords.length() < 6) {
            App.showMsg("请输入6位支付密码");
        } else if (!TextUtils.equals(passwords, getIntent().getStringExtra("data"))) {
            App.showMsg("与上一个支付密码不一致");
        } else {
            // Only a password that passes all three checks reaches the server. The result arrives
            // on the main thread, and the subscription is bound to the activity's lifecycle.
            Api.getIntance().getService()
                    .setPayPassword(passwords)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(PayPassword2Activty.this.<JsonObject>getThis().<JsonObject>bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject o) {
                            App.showMsg("设置成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
        }
    }
}
