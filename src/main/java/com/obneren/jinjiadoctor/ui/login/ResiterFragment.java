/*
 * Registration screen: it gathers phone, SMS code, password twice, sex and agreement consent,
 * validates them, and posts one signup request. A single map collects request parameters over the
 * fragment's life. Device data and fragment arguments go in at initView, sex when picked in the
 * popup, and mobile, password and code at submit. Sending the code disables its button. Countdown
 * events from the event bus then drive its label until it is re-enabled. A successful signup
 * stores the returned user locally and closes the hosting activity and the login activity.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.ui.dialog.SexPopupWindow;
import com.obneren.jinjiadoctor.ui.user.RisaUserAgreementActivity;
import com.obneren.jinjiadoctor.util.EditCheckUtil;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.SPUtils;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.obneren.jinjiadoctor.widget.EditIconView;
import com.ta.utdid2.device.UTDevice;
import com.umeng.message.PushAgent;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResiterFragment extends BaseFragment {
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
    @Bind(R.id.password2_input)
    EditIconView mPassword2Input;
    @Bind(R.id.submit)
    Button mSubmit;
    @Bind(R.id.sex)
    EditIconView mSex;
    @Bind(R.id.checkbox)
    CheckBox mCheckBox;

    private SexPopupWindow mSexPopupWindow;
    /**
     * Signup parameters accumulated across the screen; the presence of the "sex" key is the only
     * record that a sex was chosen, and register refuses to submit without it.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Returning true opts this fragment into event bus registration, which checkTime needs to
     * receive countdown events.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Runs on the main thread and only reacts to events of type 0 while the button is bound. Any t
     * of zero or below restores the label and re-enables it. A positive t, for example 42,
     * disables the button and shows 42 in the resend-countdown text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkTime(TimeEvent e) {
        if (e.type == 0 && mCodeSend != null) {
            if (e.t <= 0) {
                mCodeSend.setText("验证码");
                mCodeSend.setEnabled(true);
            } else {
                if (mCodeSend.isEnabled())
                    mCodeSend.setEnabled(false);
                mCodeSend.setText(String.format(Locale.getDefault(), "%d秒后重新发送", e.t));

            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resiter, container, false);
        return view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        // The push registration id becomes dev_token; when it is empty the value cached in shared
        // preferences under "device_token" is used, defaulting to an empty string.
        PushAgent mPushAgent = PushAgent.getInstance(App.getAppContext());
        String device_token = mPushAgent.getRegistrationId();
        if (TextUtils.isEmpty(device_token)) {
            device_token = (String)SPUtils.get(getContext(), "device_token","");
        }
        map.put("dev_token",device_token);
        map.put("dev_type","android");
        map.put("dev_os",Build.MODEL);
        // Every fragment argument except "type" is copied into the request map as a string, so
        // arguments become extra signup parameters.
        Bundle bundle = getArguments();
        bundle.remove("type");
        for (String key:bundle.keySet()) {
            map.put(key,bundle.getString(key));
        }
        KLog.e(UTDevice.getUtdid(App.getAppContext()));
        KLog.e(Build.MODEL);
        mUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Index 7 is the opening title bracket, so the clickable span covers the bracketed
        // agreement title through the end of the text and opens the agreement screen with that
        // title.
        SpannableString ss = new SpannableString("注册即表示同意《金荚中医用户协议》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityCompat.startActivity(getActivity(), new Intent(getContext(), RisaUserAgreementActivity.class).putExtra("title", "金荚中医用户协议"), null);
            }
        }, 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span paints the same range in the link colour but turns off underlining, so the
        // title looks like a link without an underline.
        ss.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 7, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mUserAgreement.setText(ss);
        mSexPopupWindow = new SexPopupWindow(getActivity());
        // Confirming in the popup records the sex both in the map as male or female and as display
        // text in the field.
        mSexPopupWindow.setOnSexClickListener(new SexPopupWindow.OnSexClickListener() {
            @Override
            public void onConfirm(boolean isMale) {
                map.put("sex", isMale ? "male" : "female");
                mSex.setText(isMale ? "男" : "女");
            }
        });
        // The sex field is never typed into: returning true consumes every touch, and a press
        // opens the popup and hides the keyboard instead.
        mSex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSexPopupWindow.show();
                    UIUtils.hideSoftInput(mPhoneInput);
                }
                return true;
            }
        });
    }

    @OnClick(R.id.code_send)
    public void sendCode() {
        Editable phone = mPhoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号为空");
        } else if (!EditCheckUtil.isMobileNO(phone.toString())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号格式不正确");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            // The phone is checked for emptiness and format before requesting a code with purpose
            // "signup"; the request is tied to the fragment lifecycle, runs on an io thread and
            // delivers on the main thread.
            com.obneren.jinjiadoctor.api.Api.getIntance().getService().sendTextCode(phone.toString(), "signup").compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        protected void onSuccess(JsonObject u) {
                            // Only after a successful send is the button disabled and the login
                            // service started; checkTime re-enables it once a countdown event with
                            // zero or less arrives.
                            mCodeSend.setEnabled(false);
                            getActivity().startService(new Intent(getContext(), LoginService.class));
                        }
                    });
        }
    }

    @OnClick(R.id.submit)
    public void register() {
        // Checks run in a fixed order and stop at the first failure: phone, code, both passwords,
        // match, length, sex, consent. Only that one field gets focus and an error.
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
        } else if (TextUtils.isEmpty(mPassword2Input.getText())) {
            UIUtils.requestFocus(mPassword2Input);
            mPassword2Input.setError("密码为空");
        } else if (!TextUtils.equals(mPasswordInput.getText(), mPassword2Input.getText())) {
            UIUtils.requestFocus(mPassword2Input);
            mPassword2Input.setError("密码不一致");
        } else if (mPasswordInput.getText().length() < getResources().getInteger(R.integer.password_min_length) || mPasswordInput.getText().length() > getResources().getInteger(R.integer.password_max_length)) {
            UIUtils.requestFocus(mPasswordInput);
            mPasswordInput.setError("请输入6~15位密码");
        } else if (!map.containsKey("sex")) {
            App.showMsg("请选择性别");
            mSexPopupWindow.show();
        } else if (!mCheckBox.isChecked()) {
            App.showMsg("请同意《金荚中医用户协议》");
        } else {
            UIUtils.hideSoftInput(mPhoneInput);
            // Mobile, password and code are added only now, trimmed, on top of the device,
            // argument and sex entries already in the map.
            map.put("mobile", mPhoneInput.getText().toString().trim());
            map.put("password", mPasswordInput.getText().toString().trim());
            map.put("text_code", mCodeInput.getText().toString().trim());
            final LoadingDialog dialog = new LoadingDialog();
            dialog.show(getChildFragmentManager(), "LoadingDialog");
            Api.getIntance().getService().signup(map).compose(getThis().<JsonObject>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {

                        // The loading dialog is closed on errors after the base handling runs.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dialog.dismissAllowingStateLoss();
                        }

                        // The dialog is dismissed before the base class processes the result, and
                        // the state-loss-tolerant dismiss avoids a crash if the fragment state was
                        // already saved.
                        @Override
                        public void onNext(JsonObject jsonElements) {
                            dialog.dismissAllowingStateLoss();
                            super.onNext(jsonElements);
                        }

                        @Override
                        protected void onSuccess(JsonObject jsonElements) {
                            // The response fields mobile, nickname, user_id, avatar and api_token
                            // become a locally stored user marked online with the current date.
                            User u = new User();
                            u.setMobile(jsonElements.get("mobile").getAsString());
                            u.setNickname(jsonElements.get("nickname").getAsString());
                            u.setUser_id(jsonElements.get("user_id").getAsLong());
                            u.setAvatar(jsonElements.get("avatar").getAsString());
                            u.setApiToken(jsonElements.get("api_token").getAsString());
                            u.setDate(new Date());
                            u.setIsOnline(true);
                            UserHelper.getInstance().insert(u);
                            App.showMsg("注册成功");
                            // Removing the login activity and finishing this one closes the whole
                            // login flow after registration.
                            App.getApp().removeActivity("LoginActivity");
                            getActivity().finish();
                        }
                    });
        }
    }
}
