// Replaces the chat UI kit's chat description: who or which group a chat page talks to.
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.io.Serializable;

public class ChatInfo implements Serializable {
    private String id;
    private String chatName;
    private int type = V2TIMConversation.V2TIM_C2C;
    private String faceUrl;
    private boolean topChat;
    private String draftText;
    /** The message to show when the chat opens (a search hit). */
    private String locateMessageId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public boolean isTopChat() { return topChat; }
    public void setTopChat(boolean topChat) { this.topChat = topChat; }
    public String getDraftText() { return draftText; }
    public void setDraftText(String draftText) { this.draftText = draftText; }
    public String getLocateMessageId() { return locateMessageId; }
    public void setLocateMessageId(String id) { this.locateMessageId = id; }

    @Override
    public String toString() {
        return "ChatInfo{id=" + id + ", type=" + type + ", name=" + chatName + "}";
    }
}
