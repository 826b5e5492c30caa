// Plain stand-in for the RongCloud IM lib (io.rong.imlib, not served here): one chat message as the
// in-memory store keeps it (plain text only).
package io.rong.imlib.model;

public class Message {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final String text;
    private final long sentTime;
    private final UserInfo attachedUserInfo;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   String text, long sentTime, UserInfo attachedUserInfo) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.text = text;
        this.sentTime = sentTime;
        this.attachedUserInfo = attachedUserInfo;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other side of the conversation this message belongs to. */
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    /**
     * The library's Message carries a MessageContent from getContent() instead; this stub holds
     * only plain text.
     */
    public String getText() {
        return text;
    }

    public long getSentTime() {
        return sentTime;
    }

    /** The sender's info carried with the message, when the sender attaches it. */
    public UserInfo getAttachedUserInfo() {
        return attachedUserInfo;
    }
}
