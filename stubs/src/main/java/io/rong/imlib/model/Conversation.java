/*
 * Stand-in for the RongCloud IM SDK's Conversation: only its ConversationType, which the
 * conversation behaviour listener receives and the conversation URIs name (lower case).
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE,
        GROUP;

        /** The conversation URI's last path segment: "private" or "group". */
        public String getName() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }
}
