// Replaces the chat UI kit's message bean: one IM message as the chat list shows it.
package com.tencent.qcloud.tuikit.timcommon.bean;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.Serializable;

public abstract class TUIMessageBean implements Serializable {
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    public static final int MSG_STATUS_REVOKE = 275;

    private V2TIMMessage v2TIMMessage;
    private String id;
    private String extra;
    private String selectText;
    private int status;
    private int msgType;
    private long messageTime;
    private boolean telegramBubble = true;
    private MessageReactBean messageReactBean;

    /** Reads the common facts of the message, then lets the subclass parse its body. */
    public void setCommonAttribute(V2TIMMessage message) {
        this.v2TIMMessage = message;
        if (message == null) return;
        id = message.getMsgID();
        msgType = message.getElemType();
        messageTime = message.getTimestamp();
        status = message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED ? MSG_STATUS_REVOKE
                : message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL ? MSG_STATUS_SEND_FAIL
                : message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING ? MSG_STATUS_SENDING
                : MSG_STATUS_SEND_SUCCESS;
    }

    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    public abstract String onGetDisplayString();

    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return null;
    }

    public V2TIMMessage getV2TIMMessage() { return v2TIMMessage; }
    public void setV2TIMMessage(V2TIMMessage message) { this.v2TIMMessage = message; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getSelectText() { return selectText; }
    public void setSelectText(String selectText) { this.selectText = selectText; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getMsgType() { return msgType; }
    public long getMessageTime() { return messageTime; }
    public boolean isTelegramBubble() { return telegramBubble; }
    public void setTelegramBubble(boolean telegramBubble) { this.telegramBubble = telegramBubble; }

    public MessageReactBean getMessageReactBean() {
        if (messageReactBean == null) messageReactBean = new MessageReactBean();
        return messageReactBean;
    }

    public String getSender() {
        return v2TIMMessage == null ? null : v2TIMMessage.getSender();
    }

    public String getNickName() {
        if (v2TIMMessage == null) return null;
        String name = v2TIMMessage.getNickName();
        return name == null || name.isEmpty() ? v2TIMMessage.getSender() : name;
    }

    public String getFaceUrl() {
        return v2TIMMessage == null ? null : v2TIMMessage.getFaceUrl();
    }

    public String getUserId() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getUserID();
    }

    public String getGroupId() {
        return v2TIMMessage == null ? null : v2TIMMessage.getGroupID();
    }

    public boolean isGroup() {
        String groupId = getGroupId();
        return groupId != null && !groupId.isEmpty();
    }

    public boolean isSelf() {
        return v2TIMMessage != null && v2TIMMessage.isSelf();
    }

    public boolean isPeerRead() {
        return v2TIMMessage != null && v2TIMMessage.isPeerRead();
    }
}
