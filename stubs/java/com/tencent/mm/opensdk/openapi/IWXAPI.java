/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's handle on the WeChat app; made by {@link WXAPIFactory}. */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to WeChat; true when it was accepted. The answer comes back later. */
    boolean sendReq(BaseReq req);

    /** Reads an answer WeChat sent to the app's wxapi.WXEntryActivity; false if it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
