/*
 * Stand-in for the RongCloud IM library (package io.rong.imlib).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imlib;

/** The chat service's client-side types: the error codes and the connect callback. */
public final class RongIMClient {

    private RongIMClient() {
    }

    public enum ErrorCode {
        /** The client is not connected. */
        NOT_CONNECTED(30001, "未连接"),
        /** A required argument is missing or a message content cannot be encoded. */
        PARAMETER_ERROR(33003, "参数错误"),
        UNKNOWN(-1, "未知错误");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Outcome of RongIM.connect. */
    public abstract static class ConnectCallback {

        /** The token is empty or not one the service issued. */
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
