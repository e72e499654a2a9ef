/*
 * Stand-in for the QQ connect SDK (package com.tencent.tauth).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.tauth;

/** Outcome of a QQ sign-in or share. */
public interface IUiListener {

    /** The answer, a org.json.JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
