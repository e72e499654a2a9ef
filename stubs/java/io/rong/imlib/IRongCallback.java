/*
 * Stand-in for the RongCloud IM library (package io.rong.imlib).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Callbacks of the chat service. */
public interface IRongCallback {

    /** Progress of one sent message. */
    interface ISendMessageCallback {

        /** The message is stored locally and has its id. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
