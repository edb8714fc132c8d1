// Replaces the IM SDK (com.tencent.imsdk): the logged-in user's conversation list over the in-process IMServer.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationManager {
    /**
     * Every call here is answered by the in-process IMServer, not by the IM service's servers as
     * in the SDK.
     */
    private final IMServer server = IMServer.get();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null) {
            server.conversationListeners.addIfAbsent(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        server.conversationListeners.remove(listener);
    }

    /** Pinned first, then the most recent; start with nextSeq 0 and go on with the result's nextSeq. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        server.call(callback, me -> server.getConversationList(me, nextSeq, count));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        server.call(callback, me -> server.getConversation(me, conversationID));
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        server.call(callback, me -> server.getConversations(me, conversationIDList));
    }

    /** Removes the conversation and its history for the logged-in user. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.deleteConversation(me, conversationID));
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.pinConversation(me, conversationID, isPinned));
    }

    /** markType: V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_*; a hidden conversation comes back with its next message. */
    public void markConversation(List<String> conversationIDList, long markType, boolean enableMark,
                                 V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        server.call(callback, me -> server.markConversation(me, conversationIDList, markType, enableMark));
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setDraft(me, conversationID, draftText));
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        server.call(callback, me -> server.totalUnread(me));
    }
}
