/*
 * Runs the login screen, which offers three routes: phone and password, QQ through the Tencent
 * SDK, and WeChat, where an auth request's code comes back as a WxLoginEvent. All three routes
 * build their request from the shared map, which initView seeds with device details. A successful
 * login stores a User through UserHelper, calls App.connect, shows a message and finishes the
 * activity. When the server's message matches the wx_app_register string, the platform routes open
 * LoginContainerActivity with type 2, the openid and the platform, and the find-password and
 * register links open the same container with type 1 or 2.
 */
package com.obneren.jinjiadoctor.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.WxLoginEvent;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.obneren.jinjiadoctor.util.UIUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import greendao.entity.User;
import greendao.util.UserHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    final public static String TAG = "LoginActivity";
    private LoadingDialog dialog;

    @Bind(R.id.phone_input)
    EditText mPhoneInput;
    @Bind(R.id.password_input)
    EditText mPasswordInput;

    /**
     * Holds request parameters shared by every route. Each route removes the other route's keys
     * before adding its own, so a password login after a failed WeChat attempt sends mobile and
     * password without a stale openid.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Returning true opts this activity into BaseActivity's EventBus handling, which wxAgainLogin
     * needs in order to receive WxLoginEvent.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the QQ login result back to the Tencent SDK, which then reports it through
        // mIUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
    }

    @Override
    protected void initView() {
        // Device token, type and model go into every login request, because no route removes these
        // keys.
        map.put("dev_token", App.getDeviceToken());
        map.put("dev_type", "android");
        map.put("dev_os", android.os.Build.MODEL);
        KLog.e(map.get("dev_token"));
        List<User> users = UserHelper.getInstance().getAllUser();
        // Prefills the phone field from the first stored user, if any, so a returning user only
        // types the password.
        if (users != null && !users.isEmpty()) {
            String phone = users.get(0).getMobile();
            mPhoneInput.setText(phone);
            // Moves the cursor to the end of the prefilled text; an 11-digit number puts it at
            // index 11.
            mPhoneInput.setSelection(phone.length());
        }
    }

    @OnClick(R.id.find_password)
    public void findPassword() {
        Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
        // Type 1 makes LoginContainerActivity show FindPasswordFragment.
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @OnClick(R.id.register_now)
    public void registerNow() {
        Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
        // Type 2 makes LoginContainerActivity show ResiterFragment.
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @OnClick(R.id.login_wechat)
    public void loginWechat() {
        // A new loading dialog is created only when none is attached, so repeat taps or the retry
        // path in wxAgainLogin do not stack dialogs.
        if(dialog==null || !dialog.isAdded()){
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "LoadingDialog");
        }
        // The code from this auth request is read later from event.code in wxAgainLogin.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = getResources().getString(R.string.wx_app_state);
        App.getApp().getIWXAPI().sendReq(req);
    }

    @OnClick(R.id.login_qq)
    public void loginQQ(){
        // Asks for the listed QQ permissions; the outcome comes back through onActivityResult into
        // mIUiListener below.
        App.getApp().getTencent().login(getThis(),"get_simple_userinfo,add_topic", mIUiListener);
    }

    /**
     * Handles the QQ login outcome. It acts only on onComplete, turning the returned token and
     * openid into a server platform login.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if(o instanceof JSONObject){
                JSONObject data = (JSONObject)o;
                String accessToken;
                String expiresIn;
                String openId;
                try {
                    // getString throws when a key is missing, which lands in the catch below and
                    // shows a failure message.
                    accessToken = data.getString("access_token");
                    expiresIn = data.getString("expires_in");
                    openId = data.getString("openid");
                    // All three values must be non-empty; otherwise nothing further happens.
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
                            && !TextUtils.isEmpty(openId)) {
                        // Stores the token and openid on the shared Tencent instance for later SDK
                        // calls.
                        App.getApp().getTencent().setAccessToken(accessToken, expiresIn);
                        App.getApp().getTencent().setOpenId(openId);
                        // Drops any password-login keys so the platform request carries only
                        // platform and openid beside the device fields.
                        map.remove("mobile");
                        map.remove("password");
                        map.put("platform","qq");
                        map.put("openid", openId);
                        // bindToLifecycle ties the request to the activity's lifecycle; the
                        // network call runs on the io scheduler and the callbacks run on the main
                        // thread so they can touch the UI.
                        Api.getIntance().getService().platformLogin(map)
                                .compose(getThis().bindToLifecycle())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseResult() {
                                    @Override
                                    protected boolean onErrorCode(JsonObject o){
                                        String msg = o.get("message").getAsString();
                                        boolean haveError = true;
                                        // An unregistered QQ user is sent to registration,
                                        // carrying the openid and platform so the account can be
                                        // linked.
                                        if (TextUtils.equals(getResources().getString(R.string.wx_app_register), msg)) {
                                            Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
                                            intent.putExtra("type", 2);
                                            intent.putExtra("openid", map.get("openid"));
                                            intent.putExtra("platform", map.get("platform"));
                                            startActivity(intent);
                                        } else {
                                            haveError = super.onErrorCode(o);
                                        }
                                        // Returns true for the registration redirect; other
                                        // messages take the base handling's answer.
                                        return haveError;
                                    }
                                    @Override
                                    protected void onSuccess(JsonObject result){
                                        // Builds the local user record from the response. This
                                        // route does not read an avatar.
                                        User user = new User();
                                        user.setMobile(result.get("mobile").getAsString());
                                        user.setNickname(result.get("nickname").getAsString());
                                        user.setUser_id(result.get("user_id").getAsLong());
                                        user.setApiToken(result.get("api_token").getAsString());
                                        user.setRcloud_token(result.get("rcloud_token").getAsString());
                                        user.setIs_doctor(result.get("is_doctor").getAsString());
                                        user.setDate(new Date());
                                        user.setIsOnline(true);
                                        // Stores the user, calls App.connect, then closes the
                                        // login screen.
                                        UserHelper.getInstance().insert(user);
                                        App.getApp().connect();
                                        App.showMsg("登录成功");
                                        finish();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    App.showMsg("登录失败");
                }
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    @OnClick(R.id.login)
    public void login() {
        // Checks the phone field first, so only one field error shows at a time.
        if (TextUtils.isEmpty(mPhoneInput.getText())) {
            UIUtils.requestFocus(mPhoneInput);
            mPhoneInput.setError("手机号为空");
        } else if (TextUtils.isEmpty(mPasswordInput.getText())) {
            UIUtils.requestFocus(mPasswordInput);
            mPasswordInput.setError("密码为空");
        } else {
            // Removes the platform-login keys so the password request does not carry an old
            // openid.
            map.remove("platform");
            map.remove("openid");
            // Surrounding spaces are trimmed, so " 123 " is sent as "123".
            map.put("mobile", mPhoneInput.getText().toString().trim());
            map.put("password", mPasswordInput.getText().toString().trim());
            if(dialog==null || !dialog.isAdded()){
                dialog = new LoadingDialog();
                dialog.show(getSupportFragmentManager(), "LoadingDialog");
            }
            // Same threading and lifecycle binding as the QQ request.
            Api.getIntance().getService().login(map)
                    .compose(getThis().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseResult() {
                        @Override
                        public void onError(Throwable e) {
                            // The dialog is dismissed in both onError and onNext before
                            // delegating, so it closes whether the request fails or returns;
                            // dismissAllowingStateLoss avoids a failure if the activity state has
                            // already been saved.
                            if(dialog!=null)
                                dialog.dismissAllowingStateLoss();
                            super.onError(e);
                        }

                        @Override
                        public void onNext(JsonObject jsonObject) {
                            if(dialog!=null)
                                dialog.dismissAllowingStateLoss();
                            super.onNext(jsonObject);
                        }

                        @Override
                        protected void onSuccess(JsonObject result) {
                            // Unlike the QQ and WeChat routes, this response also supplies the
                            // avatar.
                            User user = new User();
                            user.setMobile(result.get("mobile").getAsString());
                            user.setNickname(result.get("nickname").getAsString());
                            user.setUser_id(result.get("user_id").getAsLong());
                            user.setApiToken(result.get("api_token").getAsString());
                            user.setRcloud_token(result.get("rcloud_token").getAsString());
                            user.setAvatar(result.get("avatar").getAsString());
                            user.setIs_doctor(result.get("is_doctor").getAsString());
                            user.setDate(new Date());
                            user.setIsOnline(true);
                            UserHelper.getInstance().insert(user);
                            App.getApp().connect();
                            App.showMsg("登录成功");
                            finish();
                        }

                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxAgainLogin(WxLoginEvent event) {
        // A failed or cancelled WeChat auth only closes the dialog that loginWechat opened.
        if (!event.isOk) {
            if(dialog!=null)
                dialog.dismissAllowingStateLoss();
            return;
        }
        // Switches the shared map to a WeChat platform login.
        map.remove("mobile");
        map.remove("password");
        map.put("platform", "weixin");
        // Exchanges the auth code for WeChat tokens. observeOn io keeps the follow-up
        // platformLogin call inside flatMap off the main thread, and only the final result moves
        // to the main thread.
        Api.getIntance().getService().wxAccessToken(getResources().getString(R.string.wx_app_id),
                getResources().getString(R.string.wx_app_secret), event.code, "authorization_code")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(JsonObject jsonObject) {
                        KLog.i(jsonObject);
                        // For example, a response with errcode never reaches platformLogin; it
                        // becomes a code 400 result whose message is the retry string.
                        if (jsonObject.has("errcode")) {
                            // Any WeChat error becomes a retry result handled in onErrorCode
                            JsonObject jsonObject2 = new JsonObject();
                            jsonObject2.addProperty("code", 400);
                            jsonObject2.addProperty("message", getResources().getString(R.string.wx_app_retry_access_token));
                            return Observable.just(jsonObject2);
                        } else {
                            // The openid is saved in the map so the registration redirect below
                            // can forward it.
                            map.put("openid",jsonObject.get("openid").getAsString());
                            return Api.getIntance().getService()
                                    .platformLogin(map);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        if(dialog!=null)
                            dialog.dismissAllowingStateLoss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if(dialog!=null)
                            dialog.dismissAllowingStateLoss();
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected boolean onErrorCode(JsonObject o) {
                        String msg = o.get("message").getAsString();
                        boolean haveError = true;
                        // The retry message restarts the whole WeChat auth with a fresh code by
                        // calling loginWechat again.
                        if (TextUtils.equals(getResources().getString(R.string.wx_app_retry_access_token), msg)) {
                            loginWechat();
                        } else if (TextUtils.equals(getResources().getString(R.string.wx_app_register), msg)) {
                            Intent intent = new Intent(getApplicationContext(), LoginContainerActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("openid", map.get("openid"));
                            intent.putExtra("platform", map.get("platform"));
                            startActivity(intent);
                        } else {
                            haveError = super.onErrorCode(o);
                        }
                        return haveError;
                    }

                    @Override
                    protected void onSuccess(JsonObject result) {
                        // Builds the same user record as the QQ route, also without an avatar.
                        User user = new User();
                        user.setMobile(result.get("mobile").getAsString());
                        user.setNickname(result.get("nickname").getAsString());
                        user.setUser_id(result.get("user_id").getAsLong());
                        user.setApiToken(result.get("api_token").getAsString());
                        user.setRcloud_token(result.get("rcloud_token").getAsString());
                        user.setIs_doctor(result.get("is_doctor").getAsString());
                        user.setDate(new Date());
                        user.setIsOnline(true);
                        UserHelper.getInstance().insert(user);
                        App.getApp().connect();
                        App.showMsg("登录成功");
                        finish();
                    }

                });
    }

}
