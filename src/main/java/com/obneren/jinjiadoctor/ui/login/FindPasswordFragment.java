/*
 * Resets a password through a phone text code. sendCode validates the phone and requests a
 * "resetPassword" code. On success it disables the send button and starts LoginService; checkTime
 * then counts the button down from TimeEvents and re-enables it at zero. submit validates phone,
 * code and password, adds them to the map that initView seeded with device fields, and posts the
 * map to resetPassword, closing the activity on success.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.TimeEvent;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.EditIconView;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindPasswordFragment extends BaseFragment {

    @Bind(R.id.phone_input)
    EditIconView mPhoneInput;
    @Bind(R.id.code_input)
    EditIconView mCodeInput;
    @Bind(R.id.code_send)
    Button mCodeSend;
    @Bind(R.id.password_input)
    EditIconView mPasswordInput;
    /**
     * Holds the device fields from initView plus the form values from submit, and is sent whole as
     * the reset request; repeated submits overwrite the same keys.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTime(TimeEvent e) {
        // Only type 0 events count; t = 5 shows "5秒后重新发送" with the button disabled, and t of 0 or
        // below restores "验证码" and enables it.
        if (e.type == 0) {
            // The field is null after unbind, and a late event must not touch it.
            if (mCodeSend == null) return;
            if (e.t <= 0) {
                mCodeSend.setText("验证码");
                mCodeSend.setEnabled(true);
            } else {
                if (mCodeSend.isEnabled()) {
                    mCodeSend.setEnabled(false);
                }
                mCodeSend.setText(String.format(Locale.getDefault(), "%d秒后重新发送", e.t));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_password, container, false);
    }

    @Override
    protected void initView() {
        // Seeded once per initView so every reset request carries the device token, type and
        // model.
        map.put("dev_token", App.getDeviceToken());
        map.put("dev_type", "android");
        map.put("dev_os", Build.MODEL);
    }

    @OnClick(R.id.code_send)
    public void sendCode() {
        Editable s = mPhoneInput.getText();
        if (TextUtils.isEmpty(s)) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号为空");
        } else if (!EditCheckUtil.isMobileNO(mPhoneInput.getText().toString())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号格式不正确");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            Api.getIntance().getService()
                    .sendTextCode(s.toString(), "resetPassword")
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject u) {
                            // Stays disabled until a type 0 TimeEvent with t of 0 or below reaches
                            // checkTime.
                            mCodeSend.setEnabled(false);
                            getActivity().startService(new Intent(getContext(), LoginService.class));
                        }
                    });
        }
    }

    @OnClick(R.id.submit)
    public void submit() {
        // The first failing check focuses its field and shows an error; the password length must
        // fall within the two integer resources, both ends inclusive.
        if (TextUtils.isEmpty(mPhoneInput.getText())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号为空");
        } else if (!EditCheckUtil.isMobileNO(mPhoneInput.getText().toString())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号格式不正确");
        } else if (TextUtils.isEmpty(mCodeInput.getText())) {
            UIUtils.requestFocus(mCodeInput);
            mCodeInput.setError("验证码为空");
        } else if (TextUtils.isEmpty(mPasswordInput.getText())) {
            UIUtils.requestFocus(mPasswordInput);
            mPasswordInput.setError("密码为空");
        } else if (mPasswordInput.getText().length() < getResources().getInteger(R.integer.password_min_length) || mPasswordInput.getText().length() > getResources().getInteger(R.integer.password_max_length)) {
            UIUtils.requestFocus(mPasswordInput);
            mPasswordInput.setError("请输入6~15位密码");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            map.put("mobile", mPhoneInput.getText().toString().trim());
            map.put("text_code", mCodeInput.getText().toString().trim());
            // The new password goes under "newPassword", not "password".
            map.put("newPassword", mPasswordInput.getText().toString().trim());
            Api.getIntance().getService().resetPassword(map)
                    .compose(getThis().<JsonObject>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject o) {
                            App.showMsg("修改成功！");
                            // Finishing the host activity leaves the screen once the reset
                            // succeeds; on failure BaseResult's own handling applies and the form
                            // stays open.
                            getActivity().finish();
                        }
                    });
        }
    }
}
