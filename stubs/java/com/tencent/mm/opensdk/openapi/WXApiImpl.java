/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Plays the WeChat app: sign-in and share requests are answered the way WeChat answers them, by
 * starting the app's own {@code <package>.wxapi.WXEntryActivity} with the answer in the intent.
 * Sign-in always agrees: the answer carries a fresh code "wxcode-<account>-<random>", where
 * <account> is the WeChat account signed in on the device (the system property
 * {@code jinjiadoctor.wechat.user}, "test" if unset), and the request's state. Payment is not
 * available: a pay request is never accepted, so no payment is ever reported.
 */
class WXApiImpl implements IWXAPI {

    private static final String EXTRA_APP_ID = "wxstub.app_id";
    private static final String EXTRA_COMMAND = "wxstub.command";
    private static final String EXTRA_ERR_CODE = "wxstub.err_code";
    private static final String EXTRA_TRANSACTION = "wxstub.transaction";
    private static final String EXTRA_CODE = "wxstub.code";
    private static final String EXTRA_STATE = "wxstub.state";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context mContext;
    private String mAppId;

    WXApiImpl(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            mAppId = appId;
        }
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        Intent answer = new Intent();
        answer.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        answer.putExtra(EXTRA_APP_ID, mAppId);
        answer.putExtra(EXTRA_COMMAND, req.getType());
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_CODE, newCode());
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        } else {
            // 支付等其他请求：本机的微信不受理
            return false;
        }
        deliver(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
            return false;
        }
        if (!TextUtils.equals(mAppId, intent.getStringExtra(EXTRA_APP_ID))) {
            return false;
        }
        BaseResp resp;
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        if (command == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            auth.lang = "zh_CN";
            auth.country = "CN";
            resp = auth;
        } else if (command == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    /** The answer arrives later, on the main thread, as a switch back from WeChat would. */
    private void deliver(final Intent answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(answer);
            }
        });
    }

    private static String newCode() {
        StringBuilder sb = new StringBuilder("wxcode-");
        String account = System.getProperty("jinjiadoctor.wechat.user");
        sb.append(TextUtils.isEmpty(account) ? "test" : account).append('-');
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
