/*
 * Runs a phone sign-up form with a text-code step, a password and an agreement link. sendCode
 * validates the phone and asks the server for a "signup" code off the main thread; on success it
 * disables the send button and starts LoginService. checkTime then drives that button from
 * TimeEvents on the main thread, counting down and re-enabling it at zero. initView fills the
 * shared request map with device fields and builds the clickable agreement text, and submit
 * validates every input before adding the form values to that same map.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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

public class BindPhoneFragment extends BaseFragment {

    @Bind(R.id.phone_input)
    EditIconView mPhoneInput;
    @Bind(R.id.code_input)
    EditIconView mCodeInput;
    @Bind(R.id.code_send)
    Button mCodeSend;
    @Bind(R.id.password_input)
    EditIconView mPasswordInput;
    @Bind(R.id.user_agreement)
    TextView mUserAgreement;
    /**
     * Request parameters shared by initView and submit; each put overwrites its key, so a second
     * submit replaces the earlier phone, password and code.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTime(TimeEvent e) {
        // Only type 0 events touch the button. For example t = 42 shows "42秒后重新发送" with the button
        // disabled, while any t of 0 or below restores the "验证码" label and enables it.
        if (e.type == 0) {
            // unbind nulls the view fields and an event can still be delivered afterwards, so this
            // return avoids a NullPointerException.
            if (mCodeSend == null) return;
            if (e.t <= 0) {
                mCodeSend.setText("验证码");
                mCodeSend.setEnabled(true);
            } else {
                // The button is disabled on the first tick of a countdown; later ticks find it
                // already disabled and only update the text.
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
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override
    protected void initView() {
        // The device fields go in before any form values, so they travel with whatever submit adds
        // to the map later.
        map.put("dev_token", App.getDeviceToken());
        map.put("dev_type", "android");
        map.put("dev_os", Build.MODEL);

        SpannableString ss = new SpannableString("注册即表示同意《金荚中医用户协议》");
        // The clickable range starts at index 7, right after the seven-character lead-in, and runs
        // to the end; in this 17-character string that is 7..17, the bracketed agreement title.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement screen, passing its title as the "title" extra.
                ActivityCompat.startActivity(getActivity(),
                        new Intent(getContext(), RisaUserAgreementActivity.class)
                                .putExtra("title", "金荚中医用户协议"), null);
            }
        }, 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Over the same range, the text is drawn in the paint's link color with underlining
        // switched off.
        ss.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 7, ss.length(), Spannable.SPAN_MARK_MARK);
        mUserAgreement.setText(ss);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan's
        // onClick.
        mUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.code_send)
    public void sendCode() {
        // Checks stop at the first failure, which focuses the phone field and shows an inline
        // error instead of sending a request.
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
                    .sendTextCode(s.toString(), "signup")
                    .compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject u) {
                            // The button stays disabled until checkTime receives a type 0
                            // TimeEvent with t of 0 or less.
                            mCodeSend.setEnabled(false);
                            getActivity().startService(new Intent(getContext(), LoginService.class));
                        }
                    });
        }
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Order matters: the phone checks from sendCode come first, then code presence, password
        // presence and password length. Both length limits come from integer resources and are
        // inclusive, so a length equal to min or max passes. The first failing check focuses its
        // field and shows an error.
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
            // Values are trimmed and placed in the map beside the device fields from initView.
            map.put("mobile", mPhoneInput.getText().toString().trim());
            map.put("password", mPasswordInput.getText().toString().trim());
            map.put("text_code", mCodeInput.getText().toString().trim());
        }
    }
}
