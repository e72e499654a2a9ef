/*
 * Base RxJava subscriber for API calls. It routes 200 to onSuccess and 400 and 401 to onErrorCode;
 * for 403 it logs the user out and then asks onNotLoggedIn. When a hook returns false, the message
 * from the body is shown. Stream errors become a toast whose text depends on the exception type.
 */
package com.obneren.jinjiadoctor.base;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.util.KLog;

import greendao.util.UserHelper;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Routes each JSON body by its "code" field to onSuccess, onErrorCode or onNotLoggedIn. Network
 * failures go to showError.
 */
public abstract class BaseResult extends Subscriber<JsonObject> {


    // 请求成功时回调
    protected abstract void onSuccess(JsonObject o);

    // 错误码回调，返回true表示已自行处理
    protected boolean onErrorCode(JsonObject o) {
        return false;
    }

    // 未登录回调，返回true表示已自行处理
    protected boolean onNotLoggedIn() {
        return false;
    }

    protected void common() {

    }

    /**
     * Logs every body before it is routed; subclasses may override this to silence or redirect the
     * log.
     */
    protected void showLog(JsonObject o) {
        KLog.i(o);
    }

    //常用key
    public static final String CODE = "code";
    public static final String MESSAGE = "message";

    //常用结果
    public static final int RESULT_OK = 200;
    public static final int RESULT_ERR = 400;
    public static final int RESULT_MISS_PARAM = 401;
    public static final int RESULT_WITHOUT_LOGIN = 403;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        showError(e);
    }

    @Override
    public void onNext(JsonObject o) {
        showLog(o);
        //获取结果码
        int code = o.get(CODE)
                .getAsInt();

        switch (code) {
            case RESULT_OK:
                onSuccess(o);
                break;
            // 400 and 401 take the same path; an onErrorCode override that returns true suppresses
            // the message from the body.
            case RESULT_ERR:
                if (!onErrorCode(o)) {
                    App.showMsg(o.get(MESSAGE)
                            .getAsString());
                }
                break;
            case RESULT_MISS_PARAM:
                if (!onErrorCode(o)) {
                    App.showMsg(o.get(MESSAGE)
                            .getAsString());
                }
                break;
            // Logs the user out locally before onNotLoggedIn runs, even when onNotLoggedIn handles
            // the case itself.
            case RESULT_WITHOUT_LOGIN:
                UserHelper.getInstance()
                        .setLoginOut();
                if (!onNotLoggedIn()) {
                    App.showMsg(o.get(MESSAGE)
                            .getAsString());
                }
                break;
            // Any other code, including success codes other than 200, only shows a generic failure
            // message.
            default:
                App.showMsg("请求失败");
        }

    }

    private void showError(Throwable e) {
        String error;
        e.printStackTrace();
        // Checks run from top to bottom and the first matching type wins, so any RuntimeException
        // subtype ends in that branch before the HttpException or message checks.
        if (e instanceof UnknownHostException) {
            error = ("您的网络不可用，请检查网络链接...");
        } else if (e instanceof SocketTimeoutException) {
            error = ("网络链接不稳定，请重试");
        } else if (e instanceof ConnectException) {
            error = ("网络链接异常");
        } else if (e instanceof RuntimeException) {
            error = ("网络链接失败");
        } else if (e instanceof HttpException) {
            error = ("网络链接不稳定");
        } else if (TextUtils.isEmpty(e.getMessage())) {
            error = ("未知错误");
        } else {
            error = ("%>_<% 请求失败了呀");

        }
        // Toast.makeText needs a thread with a Looper, so errors must be delivered on the main
        // thread.
        Toast.makeText(App.getAppContext(), error, Toast.LENGTH_SHORT)
                .show();
    }
}
