// Replaces the chat UI kit's conversation row data, read from an IM conversation.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationInfo implements Serializable, Comparable<ConversationInfo> {
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_CUSTOM = 2;

    private String conversationId;
    private String id;
    private boolean isGroup;
    private String groupType;
    private String title;
    private String iconPath;
    private int unRead;
    private boolean top;
    private boolean markFold;
    private boolean markUnread;
    private boolean markHidden;
    private int type = TYPE_COMMON;
    private long orderKey;
    private int recvOpt;
    private DraftInfo draft;
    private V2TIMMessage lastMessage;
    private String lastMessageText;
    private long lastMessageTime;
    private final ArrayList<Object> groupAtInfoList = new ArrayList<>();

    public static ConversationInfo from(V2TIMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        info.conversationId = conversation.getConversationID();
        info.isGroup = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        info.id = info.isGroup ? conversation.getGroupID() : conversation.getUserID();
        info.groupType = conversation.getGroupType();
        info.title = conversation.getShowName() == null || conversation.getShowName().isEmpty() ? info.id
                : conversation.getShowName();
        info.iconPath = conversation.getFaceUrl();
        info.unRead = conversation.getUnreadCount();
        info.top = conversation.isPinned();
        info.recvOpt = conversation.getRecvOpt();
        info.orderKey = conversation.getOrderKey();
        List<Long> marks = conversation.getMarkList();
        if (marks != null) {
            for (Long mark : marks) {
                if (mark == null) continue;
                if ((mark & V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD) != 0) info.markFold = true;
                if ((mark & V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_UNREAD) != 0) info.markUnread = true;
                if ((mark & V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_HIDE) != 0) info.markHidden = true;
            }
        }
        if (conversation.getDraftText() != null && !conversation.getDraftText().isEmpty()) {
            info.draft = new DraftInfo();
            info.draft.setDraftText(conversation.getDraftText());
            info.draft.setDraftTime(conversation.getDraftTimestamp());
        }
        info.lastMessage = conversation.getLastMessage();
        if (info.lastMessage != null) {
            info.lastMessageTime = info.lastMessage.getTimestamp();
            info.lastMessageText = com.tencent.qcloud.tuikit.tuiconversation.commonutil.ConversationUtils
                    .getMessageSummary(info.lastMessage);
        }
        return info;
    }

    /** Pinned first, then the most recent. */
    @Override
    public int compareTo(ConversationInfo other) {
        if (top != other.top) return top ? -1 : 1;
        long mine = Math.max(orderKey, lastMessageTime);
        long theirs = Math.max(other.orderKey, other.lastMessageTime);
        return Long.compare(theirs, mine);
    }

    public String getConversationId() { return conversationId; }
    public void setConversationId(String conversationId) { this.conversationId = conversationId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean isGroup() { return isGroup; }
    public void setGroup(boolean group) { isGroup = group; }
    public String getGroupType() { return groupType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public int getUnRead() { return unRead; }
    public void setUnRead(int unRead) { this.unRead = unRead; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public boolean isMarkFold() { return markFold; }
    public void setMarkFold(boolean markFold) { this.markFold = markFold; }
    public boolean isMarkUnread() { return markUnread; }
    public void setMarkUnread(boolean markUnread) { this.markUnread = markUnread; }
    public boolean isMarkHidden() { return markHidden; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getRecvOpt() { return recvOpt; }
    public DraftInfo getDraft() { return draft; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    public String getLastMessageText() { return lastMessageText; }
    public void setLastMessageText(String text) { this.lastMessageText = text; }
    /** Seconds. */
    public long getLastMessageTime() { return lastMessageTime; }
    public void setLastMessageTime(long time) { this.lastMessageTime = time; }
    public List<Object> getGroupAtInfoList() { return groupAtInfoList; }
}
