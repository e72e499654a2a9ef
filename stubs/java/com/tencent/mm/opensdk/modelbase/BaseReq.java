/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.modelbase;

/** A request handed to the WeChat app. */
public abstract class BaseReq {

    /** Set by the caller; echoed back in the response. */
    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();

    /** Whether the request carries what WeChat needs to act on it. */
    public abstract boolean checkArgs();
}
