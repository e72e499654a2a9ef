/*
 * Stand-in for the RongCloud IM library (package io.rong.imlib).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Base of every message content. A content travels as the bytes of {@link #encode()} and is
 * rebuilt on the other side by its constructor taking those bytes, so a subclass needs both, plus
 * its Parcelable part. Its wire name comes from its io.rong.imlib.MessageTag annotation.
 */
public abstract class MessageContent implements Parcelable {

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();
}
