/*
 * Stand-in for the QQ connect SDK (package com.tencent.tauth).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package com.tencent.tauth;

/** Why a QQ sign-in or share failed. */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{" + errorCode + ", " + errorMessage + ", " + errorDetail + "}";
    }
}
