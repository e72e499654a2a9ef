/*
 * Activity that receives WeChat open SDK callbacks and turns login-authorisation results into
 * EventBus events. The shared IWXAPI from App dispatches each incoming intent back to onReq or
 * onResp. onResp posts a WxLoginEvent that carries either the auth code or a failure message, then
 * closes the activity without animation.
 */
package com.obneren.jinjiadoctor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.obneren.jinjiadoctor.App;
import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.data.event.WxLoginEvent;
import com.obneren.jinjiadoctor.util.KLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    /**
     * 微信回调
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other types are ignored and only close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    // The event is posted only when the returned state equals the app's configured
                    // string. On a mismatch the activity closes and nothing is posted.
                    if (resp.state.equals(getResources().getString(R.string.wx_app_state))) {
                        WxLoginEvent event = new WxLoginEvent();
                        event.isOk = true;
                        event.code = resp.code;
                        // Each call both stores the field on the event and logs it.
                        KLog.e(event.state = resp.state);
                        KLog.e(event.country = resp.country);
                        KLog.e(resp.url);
                        EventBus.getDefault().post(event);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    App.showMsg("授权取消!");
                    EventBus.getDefault().post(new WxLoginEvent("授权取消!",false));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    App.showMsg("授权拒绝!");
                    EventBus.getDefault().post(new WxLoginEvent("授权拒绝!",false));
                    break;
                // Any other error code is reported as a generic failure, both as a message and as
                // an event.
                default:
                    App.showMsg("授权返回!");
                    EventBus.getDefault().post(new WxLoginEvent("授权返回!",false));
                    break;
            }
        }
        finish();
        // Passing 0 for both animations closes the activity with no transition.
        overridePendingTransition(0, 0);
    }

    private void handleIntent(Intent intent) {
        App.getApp().getIWXAPI().handleIntent(intent, this);
    }
}
