/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in with WeChat: the request asks for a scope, the response carries a one-time code. */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        /** Returned unchanged in the response, so the caller can check it. */
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(scope);
        }
    }

    public static class Resp extends BaseResp {
        /** Code to exchange for an access token (sns/oauth2/access_token). */
        public String code;
        public String state;
        public String url;
        public String lang;
        public String country;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
