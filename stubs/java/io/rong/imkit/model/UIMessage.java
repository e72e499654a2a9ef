/*
 * Stand-in for the RongCloud IM kit (package io.rong.imkit).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

/** A message as the chat screen shows it. */
public class UIMessage {

    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    /** SEND for the messages this user sent, RECEIVE for the others. */
    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }
}
