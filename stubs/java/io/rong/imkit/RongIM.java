/*
 * Stand-in for the RongCloud IM kit's entry class (io.rong.imkit.RongIM).
 * This is a small replacement written from this app's callers, not the library itself; it holds
 * only the connection state the callers touch so far.
 */
package io.rong.imkit;

/** Process-wide chat service handle. */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private volatile boolean connected;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Marks the chat connection as closed. */
    public void disconnect() {
        connected = false;
    }
}
