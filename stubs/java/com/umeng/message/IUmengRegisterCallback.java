/*
 * Stand-in for the Umeng push SDK (package com.umeng.message).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.umeng.message;

/** Outcome of {@link PushAgent#register}. */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
