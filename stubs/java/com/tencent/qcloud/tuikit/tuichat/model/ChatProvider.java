// Replaces the chat UI kit's chat data provider: history pages and drafts from the IM SDK replacement.
package com.tencent.qcloud.tuikit.tuichat.model;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.util.PagedHistoryLoader;

import java.util.List;

public class ChatProvider {
    private static V2TIMValueCallback<List<V2TIMMessage>> relay(PagedHistoryLoader.Callback<V2TIMMessage> callback) {
        return new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                callback.onSuccess(messages);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        };
    }

    /** One page of a one-to-one chat's history, older than the anchor (newest first). */
    @SuppressWarnings("unchecked")
    public static void fetchHistoryPage(String userId, int count, V2TIMMessage anchor, PagedHistoryLoader.Callback callback) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId, count, anchor, relay(callback));
    }

    /** One page of a group chat's history, older than the anchor (newest first). */
    @SuppressWarnings("unchecked")
    public static void fetchAlternateHistoryPage(String groupId, int count, V2TIMMessage anchor,
                                                 PagedHistoryLoader.Callback callback) {
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupId, count, anchor, relay(callback));
    }

    /** A page of a chat's history for a numbered request: group history when the flag is set. */
    public static void a(int requestId, boolean group, String chatId, int count, V2TIMMessage anchor,
                         PagedHistoryLoader.Callback callback) {
        if (group) fetchAlternateHistoryPage(chatId, count, anchor, callback);
        else fetchHistoryPage(chatId, count, anchor, callback);
    }

    /** The thread that loads chat data. */
    public static Thread b(Runnable runnable) {
        Thread thread = new Thread(runnable, "chat-provider");
        thread.setDaemon(true);
        return thread;
    }

    /** Saves the draft of a conversation. */
    public static void d(ChatProvider provider, String conversationId, String draft) {
        provider.setDraft(conversationId, draft);
    }

    public void setDraft(String conversationId, String draft) {
        V2TIMManager.getConversationManager().setConversationDraft(conversationId, draft, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
