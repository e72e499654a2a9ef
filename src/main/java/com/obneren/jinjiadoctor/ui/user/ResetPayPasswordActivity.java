/*
 * Lets the signed-in user set a new six-digit payment password after confirming a text-message
 * code. sendCode asks the server to text a code to the stored mobile number; on success it
 * disables the send button and starts LoginService. checkTime then drives the button's countdown
 * label from type-0 TimeEvents and re-enables the button when the count reaches zero. next
 * validates both fields and, only when they pass, submits them, closing the screen on success.
 * Both requests run on the io scheduler, deliver on the main thread and are bound to the activity
 * lifecycle.
 */
package com.obneren.jinjiadoctor.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.TimeEvent;
import com.obneren.jinjiadoctor.ui.login.LoginService;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.EditIconView;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPayPasswordActivity extends BaseActivity {

    @Bind(R.id.password_input)
    EditIconView mPasswordInput;
    @Bind(R.id.nav_title)
    TextView mTitle;
    @Bind(R.id.code_input)
    EditIconView mCodeInput;

    @Bind(R.id.code_send)
    Button mCodeSend;

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 combined with RESULT_OK closes this screen; any other result leaves
        // it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 10){
            finish();
        }
    }

    @Override
    protected void initView() {
        mTitle.setText("修改支付密码");
        // Focus moves to the code field after a 500 ms delay rather than immediately, so the user
        // starts at the code input.
        mCodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.requestFocus(mCodeInput);
            }
        },500);

    }

    @OnClick(R.id.code_send)
    public void sendCode() {
        User user = UserHelper.getInstance().getOnLineUser();
        Api.getIntance().getService()
                .sendTextCode(user.getMobile(), "resetPassword")
                .compose(getThis().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject result) {
                        // The button stays disabled until checkTime receives a countdown of zero
                        // or less.
                        mCodeSend.setEnabled(false);
                        startService(new Intent(getBaseContext(), LoginService.class));
                    }
                });
    }

    @OnClick(R.id.submit)
    public void next() {
        // Checks run in order and stop at the first failure: empty code, then empty password, then
        // wrong length. For example, a filled code with password "12345" passes the first two
        // checks, fails the length check, shows the six-digit message and sends no request.
        if (TextUtils.isEmpty(mCodeInput.getText())) {
            UIUtils.requestFocus(mCodeInput);
            mCodeInput.setError("验证码为空");
        } else if (TextUtils.isEmpty(mPasswordInput.getText())) {
            App.showMsg("请正确输入支付密码");
        }else if (mPasswordInput.getText().toString().length()!=6){
            App.showMsg("请输入6位支付密码");
        } else {
            Api.getIntance().getService()
                    .resetPayPassword(
                            mCodeInput.getText().toString(),
                            mPasswordInput.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getThis().bindToLifecycle())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject result) {
                            App.showMsg("修改成功");
                            finish();
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTime(TimeEvent e) {
        // Events of other types are ignored, and mCodeSend is null once the binder has unbound the
        // views, so late events after teardown are dropped.
        if (e.type == 0) {
            if (mCodeSend == null) {
                return;
            }
            // A count of zero or below restores the original label and re-enables sending.
            if (e.t <= 0) {
                mCodeSend.setText("验证码");
                mCodeSend.setEnabled(true);
            } else {
                if (mCodeSend.isEnabled()) {
                    mCodeSend.setEnabled(false);
                }
                // With t = 42 the label shows 42 in the countdown text, formatted for the default
                // locale; the button is first disabled if it was enabled, so taps stay blocked for
                // the whole count.
                mCodeSend.setText(String.format(Locale.getDefault(), "%d秒后重新发送", e.t));
            }
        }
    }
}
