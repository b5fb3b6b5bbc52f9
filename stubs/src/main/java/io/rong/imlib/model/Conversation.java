/*
 * Stand-in for the RongCloud IM SDK's Conversation: its ConversationType, which the conversation
 * behaviour listener receives and the conversation URIs name (lower case), and the type and target
 * id of a conversation the conversation list shows.
 */
package io.rong.imlib.model;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public enum ConversationType {
        PRIVATE,
        GROUP;

        /** The conversation URI's last path segment: "private" or "group". */
        public String getName() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }
}
