/* Stand-in for the Gensee live-class SDK (a server, renderer and device that cannot be had here).
 * Nothing of the SDK is rebuilt: init and join succeed, the callbacks the app waits for are
 * called on the main thread, and the views are plain Views. */
package com.gensee.entity;

public class ChatMsg {
    private final String content;
    private final String richText;
    private final int chatMsgType;
    private final String id;
    private long senderId;
    private String sender = "";
    private int senderRole;

    public ChatMsg(String content, String richText, int chatMsgType, String id) {
        this.content = content;
        this.richText = richText;
        this.chatMsgType = chatMsgType;
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getRichText() {
        return richText;
    }

    public int getChatMsgType() {
        return chatMsgType;
    }

    public String getId() {
        return id;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return sender;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public void setSender(long senderId, String sender, int senderRole) {
        this.senderId = senderId;
        this.sender = sender;
        this.senderRole = senderRole;
    }
}
