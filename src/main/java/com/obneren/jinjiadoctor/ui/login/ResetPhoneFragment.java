/*
 * Collects a phone number, a text code and a new password. sendCode checks the number and asks the
 * server for a code. On success it disables the send button and starts LoginService, and checkTime
 * then updates the button text from TimeEvent posts until the count reaches zero. initView puts
 * device fields into the shared map, and submit later adds the user's entries to it.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseFragment;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.TimeEvent;
import com.obneren.jinjiadoctor.ui.user.RisaUserAgreementActivity;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.EditIconView;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPhoneFragment extends BaseFragment {
    @Bind(R.id.user_agreement)
    TextView mUserAgreement;
    @Bind(R.id.phone_input)
    EditIconView mPhoneInput;

    @Bind(R.id.code_input)
    EditIconView mCodeInput;
    @Bind(R.id.code_send)
    Button mCodeSend;
    @Bind(R.id.password_input)
    EditIconView mPasswordInput;
    /**
     * Parameters shared by initView and submit. Because keys are replaced, each submit overwrites
     * the previous values instead of adding to them.
     */
    private HashMap<String,String> map=new HashMap<>();

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTime(TimeEvent e) {
        // Only type 0 events affect this button, and the null check skips events that arrive after
        // unbind. For example, t=45 shows 45 in the resend text and keeps the button disabled,
        // while t=0 restores the label and enables the button.
        if (e.type == 0 && mCodeSend != null) {
            if (e.t <= 0) {
                mCodeSend.setText("验证码");
                mCodeSend.setEnabled(true);
            } else {
                // Disabling only while the button is still enabled avoids repeating the same state
                // change on every tick.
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
        return inflater.inflate(R.layout.fragment_reset_phone, container, false);
    }

    @Override
    protected void initView() {
        map.put("dev_token", App.getDeviceToken());
        map.put("dev_type", "android");
        map.put("dev_os", android.os.Build.MODEL);
        String agreementText = "修改即表示同意《示例医馆用户协议》";
        SpannableString ss = new SpannableString(agreementText);
        // The clickable range starts at index 7 and runs to the end, so only the trailing part of
        // the text opens the agreement screen. The screen receives the title as an extra.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaUserAgreementActivity.class).putExtra("title", "示例医馆用户协议"), null);
            }
        }, 7, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span covers the same range, paints it in the link color and turns underlining off,
        // so the link is marked by color alone.
        ss.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 7, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mUserAgreement.setText(ss);
    }


    @OnClick(R.id.code_send)
    public void sendCode() {
        Editable phone =mPhoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号为空");
        } else if (!EditCheckUtil.isMobileNO(mPhoneInput.getText().toString())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号格式不正确");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            // The request sends the fixed type "signup". bindToLifecycle ties the subscription to
            // the fragment's lifecycle, the call runs on the io scheduler, and onSuccess runs on
            // the main thread so it can touch views.
            Api.getIntance().getService().sendTextCode(phone.toString(), "signup")
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject u) {
                            // The button stays disabled until checkTime receives a type 0 event
                            // with t at or below zero.
                            mCodeSend.setEnabled(false);
                            //开始倒计时
                            getActivity().startService(new Intent(getContext(), LoginService.class));
                        }
                    });
        }
    }


    //TODO:请求服务器
    @OnClick(R.id.submit)
    public void submit() {
        // The checks run in this order and stop at the first failure: phone empty, phone format,
        // code empty, password empty, password length. The length bounds come from integer
        // resources, so a 3-character password fails when the minimum resource is 6.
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
        } else if (mPasswordInput.getText().length() < getResources().getInteger(R.integer.password_min_length)
                || mPasswordInput.getText().length() > getResources().getInteger(R.integer.password_max_length)) {
            UIUtils.requestFocus(mPasswordInput);
            mPasswordInput.setError("请输入6~15位密码");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            // The trimmed values go into the shared map next to the device fields from initView.
            map.put("mobile", mPhoneInput.getText().toString().trim());
            map.put("password", mPasswordInput.getText().toString().trim());
            map.put("text_code", mCodeInput.getText().toString().trim());
        }
    }
}
