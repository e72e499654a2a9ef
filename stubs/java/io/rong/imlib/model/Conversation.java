/*
 * Stand-in for the RongCloud IM library (package io.rong.imlib).
 * This is a small replacement written from this app's callers, not the library itself.
 */
package io.rong.imlib.model;

/** A conversation is named by its type and its target id (the other user, or the group). */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The lower-case name used in conversation URIs. */
        public String getName() {
            return name;
        }

        /** The type a URI names, or null. */
        public static ConversationType fromName(String name) {
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
