// Replaces the IM SDK (com.tencent.imsdk): a snapshot of one conversation of the logged-in user.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

/**
 * Holds fewer fields than the SDK class, which also exposes group at-info and custom data.
 */
public class V2TIMConversation implements Serializable {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_STAR = 1;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_UNREAD = 1 << 1;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_FOLD = 1 << 2;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_HIDE = 1 << 3;

    String conversationID;
    int type;
    String userID;
    String groupID;
    String groupType;
    String showName;
    String faceUrl;
    int recvOpt;
    int unreadCount;
    V2TIMMessage lastMessage;
    boolean pinned;
    List<Long> markList;
    String draftText;
    long draftTimestamp;
    long orderKey;

    /** "c2c_" + userID or "group_" + groupID. */
    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    /** Friend remark, nickname or id of the peer; name or id of the group. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public boolean isPinned() {
        return pinned;
    }

    public List<Long> getMarkList() {
        return markList;
    }

    public String getDraftText() {
        return draftText;
    }

    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    /** Higher keys sort first after pinned conversations. */
    public long getOrderKey() {
        return orderKey;
    }
}
