/*
 * Activity screen that shows whether the account is bound to the "weixin" and "qq" platforms and
 * lets the user bind or unbind each one. initView fetches the bind state from the server, selects
 * each platform's icon when it is bound, and wires the row click to bind (wx, qq) or unbind
 * (wxCancel, qqCancel) according to that selection. Binding goes through the Tencent SDKs: the qq
 * result returns through onActivityResult into mIUiListener, and the weixin result arrives as a
 * WxLoginEvent in wxAgainLogin. Both flows end by posting the platform and openid to bindPlatform,
 * and they share the map field and the loading dialog.
 */
package com.obneren.jinjiadoctor.ui.user.binding;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.api.Api;
import com.obneren.jinjiadoctor.base.BaseActivity;
import com.obneren.jinjiadoctor.base.BaseResult;
import com.obneren.jinjiadoctor.data.event.WxLoginEvent;
import com.obneren.jinjiadoctor.ui.dialog.LoadingDialog;
import com.obneren.jinjiadoctor.util.KLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindFragment extends BaseActivity {


    @Bind(R.id.binding_wx)
    ViewGroup mWX;
    @Bind(R.id.binding_qq)
    ViewGroup mQQ;
    @Bind(R.id.binding_wx_icon)
    ImageView mWXIcon;
    @Bind(R.id.binding_qq_icon)
    ImageView mQQIcon;

    /**
     * One loading dialog is shared by both bind flows. wx() and qq() show it, and the callbacks
     * close it with dismissAllowingStateLoss, which also works after the activity has saved its
     * state.
     */
    private LoadingDialog dialog;
    /**
     * Request body for bindPlatform, reused across attempts. Each flow overwrites "platform" and
     * "openid" before sending, so values from an earlier attempt are replaced rather than added.
     */
    private HashMap<String, String> map = new HashMap<>();

    @Override
    protected boolean isBindEventBusHere() {
        // wxAgainLogin is an event-bus subscriber, so this screen has to be bound to the bus for
        // the weixin result to reach it.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_binding_first);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the qq login activity's result to the Tencent SDK, which then calls mIUiListener.
        // Without this forward, qq() never receives a callback and the dialog stays on screen.
        Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);
    }

    @Override
    protected void initView() {
        Api.getIntance().getService().platformBindInfo()
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    protected void onSuccess(JsonObject object) {
                        // "bindInfo" is read as an array of objects, each with "platform" and
                        // "isBind". An isBind of 1 selects the icon and any other value clears it.
                        // Example: [{"platform":"qq","isBind":1}] selects the qq icon and gives
                        // only the qq row a click listener. The weixin row stays unclickable while
                        // its entry is absent.
                        JsonArray obj = object.get("bindInfo").getAsJsonArray();
                        int size = obj.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject jsonObject = obj.get(i).getAsJsonObject();
                            if (TextUtils.equals(jsonObject.get("platform").getAsString(), "weixin")) {
                                mWXIcon.setSelected(jsonObject.get("isBind").getAsInt() == 1);
                                mWX.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The selected state is read at click time, not captured
                                        // when the listener is set. Once a bind or unbind changes
                                        // the icon, the same listener switches between binding and
                                        // unbinding.
                                        if (!mWXIcon.isSelected()) {
                                            wx();
                                        } else {
                                            wxCancel();
                                        }

                                    }
                                });
                            }
                            if (TextUtils.equals(jsonObject.get("platform").getAsString(), "qq")) {
                                mQQIcon.setSelected(jsonObject.get("isBind").getAsInt() == 1);
                                mQQ.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!mQQIcon.isSelected()) {
                                            qq();
                                        } else {
                                            qqCancel();
                                        }

                                    }
                                });
                            }
                        }

                    }
                });
    }

    //微信同一登录
    private void wx() {
        // A new dialog is created only when none is attached. Repeated taps, or a call to wx()
        // from the retry path in wxAgainLogin, therefore do not stack dialogs.
        if (dialog == null || !dialog.isAdded()) {
            dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), "LoadingDialog");
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";//应用授权作用域
        //随机数，用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击）
        req.state = getResources().getString(R.string.wx_app_state);
        // The answer does not come back to this method. It arrives later as a WxLoginEvent handled
        // by wxAgainLogin.
        App.getApp().getIWXAPI().sendReq(req);
    }

    /**
     * Unbinds on the server without showing the dialog. On success the icon is cleared, so the
     * next click on the row binds again.
     */
    private void wxCancel() {
        Api.getIntance().getService().cancellPlatform("weixin")
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject s) {
                        super.onNext(s);
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {
                        mWXIcon.setSelected(false);
                        App.showMsg("解绑成功！");
                    }
                });
    }

    //QQ登陆
    private void qq() {
        Tencent mTencent = App.getApp().getTencent();
        // An existing session is logged out first so that login prompts for a fresh authorization.
        // The second check starts login only when the logout has left no valid session.
        if (mTencent.isSessionValid()) {
            mTencent.logout(this);
        }
        if (!mTencent.isSessionValid()) {
            if (dialog == null || !dialog.isAdded()) {
                dialog = new LoadingDialog();
                dialog.show(getSupportFragmentManager(), "LoadingDialog");
            }
            mTencent.login(this, "get_simple_userinfo,add_topic", mIUiListener);
        }
    }

    private void qqCancel() {
        Api.getIntance().getService().cancellPlatform("qq")
                .compose(getThis().<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject s) {
                        super.onNext(s);
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {
                        mQQIcon.setSelected(false);
                        App.showMsg("解绑成功！");
                    }
                });
    }

    /**
     * Receives the qq login outcome. A JSONObject response is bound through bindPlatform with
     * platform "qq" and its "openid". An SDK error, a cancel or a non-JSON result only closes the
     * dialog.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            KLog.e(o);
            if (o instanceof JSONObject) {
                try {
                    JSONObject mJSONObject = (JSONObject) o;
                    map.put("platform", "qq");
                    // getString throws JSONException when "openid" is missing. The catch below
                    // closes the dialog and shows a message, and no request is sent.
                    map.put("openid", mJSONObject.getString("openid"));
                    Api.getIntance().getService().bindPlatform(map)
                            .compose(getThis().<JsonObject>bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseResult() {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (dialog != null) dialog.dismissAllowingStateLoss();
                                }

                                @Override
                                public void onNext(JsonObject jsonObject) {
                                    // The dialog closes before the base handling runs, so it
                                    // disappears whatever code the server returns.
                                    if (dialog != null) dialog.dismissAllowingStateLoss();
                                    super.onNext(jsonObject);
                                }

                                @Override
                                protected void onSuccess(JsonObject object) {
                                    mQQIcon.setSelected(true);
                                    App.showMsg("绑定成功！");
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) dialog.dismissAllowingStateLoss();
                    App.showMsg("获取QQ信息失败");
                }
            } else {
                if (dialog != null) dialog.dismissAllowingStateLoss();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (dialog != null) dialog.dismissAllowingStateLoss();
        }

        @Override
        public void onCancel() {
            if (dialog != null) dialog.dismissAllowingStateLoss();
        }
    };

    //微信登录回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxAgainLogin(WxLoginEvent e) {
        // When isOk is false nothing is sent and only the dialog is closed.
        if (!e.isOk) {
            if (dialog != null) dialog.dismissAllowingStateLoss();
            return;
        }
        map.put("platform", "weixin");
        // Trades e.code and the app id and secret for an access token, then chains bindPlatform
        // while still on the io thread. Results move to the main thread only at the end of the
        // chain.
        Api.getIntance().getService().wxAccessToken(getResources().getString(R.string.wx_app_id),
                getResources().getString(R.string.wx_app_secret), e.code, "authorization_code")
                .compose(this.<JsonObject>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(JsonObject mJsonObject) {
                        KLog.i(mJsonObject);
                        // A token response containing "errcode" is not passed on as an error.
                        // Instead a made-up response with code 400 and the retry-message string is
                        // emitted, so that onErrorCode below can recognise the case.
                        if (mJsonObject.has("errcode")) {
                            JsonObject object = new JsonObject();
                            object.addProperty("code", 400);
                            object.addProperty("message", getResources().getString(R.string.wx_app_retry_access_token));
                            return Observable.just(object);
                        } else {
                            // On success the token response's openid completes the map, and its
                            // bindPlatform call becomes the chain's result.
                            map.put("openid", mJsonObject.get("openid").getAsString());
                            return Api.getIntance().getService().bindPlatform(map);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResult() {
                    @Override
                    public void onError(Throwable e) {
                        if (dialog != null) dialog.dismissAllowingStateLoss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (dialog != null) dialog.dismissAllowingStateLoss();
                        super.onNext(jsonObject);
                    }

                    @Override
                    protected boolean onErrorCode(JsonObject object) {
                        String message = object.get("message").getAsString();
                        // When the message is the retry string from flatMap, wx() is called again
                        // to get a new code, and returning true keeps the base error handling from
                        // running. Every other error goes to the base class.
                        if (TextUtils.equals(getResources().getString(R.string.wx_app_retry_access_token), message)) {
                            wx();
                            return true;
                        }
                        return super.onErrorCode(object);
                    }

                    @Override
                    protected void onSuccess(JsonObject object) {
                        // Selecting the icon makes the next click on the row unbind.
                        mWXIcon.setSelected(true);
                        App.showMsg("绑定成功！");
                    }
                });
    }
}
