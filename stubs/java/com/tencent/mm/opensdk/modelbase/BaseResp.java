/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.modelbase;

/** The WeChat app's answer to a {@link BaseReq}. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
