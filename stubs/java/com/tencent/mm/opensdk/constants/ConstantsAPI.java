/*
 * Stand-in for the WeChat open SDK (package com.tencent.mm.opensdk).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.mm.opensdk.constants;

/** Kinds of request / response exchanged with the WeChat app. */
public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
