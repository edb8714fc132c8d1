// Replaces the chat UI kit's chat presenter: loads a chat's messages, follows new ones, sends, recalls and deletes.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.QuoteMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.IMessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuichat.util.PagedHistoryLoader;
import com.tencent.qcloud.tuikit.tuichat.util.RecentChats;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPresenter {
    private static final String TAG = "ChatPresenter";
    public static final int PAGE_SIZE = 20;

    /** Told while the newest page is being fetched. */
    public interface LatestPageListener {
        void onFetchingLatest(boolean fetching);
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final List<TUIMessageBean> loadedMessages = new ArrayList<>();
    protected ChatInfo chatInfo;
    protected IMessageAdapter messageListAdapter;
    protected boolean needShowTranslation;
    protected boolean loading;
    protected boolean hasMoreOlder = true;
    private LatestPageListener latestPageListener;
    private boolean listening;
    private final FirstPageGate firstPageGate = new FirstPageGate();

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (isThisChat(msg)) mainHandler.post(() -> addMessage(msg));
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            mainHandler.post(() -> onMessageRevoked(msgID));
        }

        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            mainHandler.post(() -> {
                if (messageListAdapter != null) messageListAdapter.onViewNeedRefresh(4, 0);
            });
        }
    };

    /** A profile's "clear chat history" of this chat (the conversation service clears the IM history): the page empties. */
    private final com.tencent.qcloud.tuicore.interfaces.ITUINotification clearListener = (key, subKey, param) -> {
        Object id = param == null ? null : param.get(isGroup() ? "groupId" : "friendId");
        if (chatInfo != null && id != null && chatInfo.getId().equals(String.valueOf(id))
                && isGroup() == "eventSubKeyGroupClearMessage".equals(subKey)) {
            loadedMessages.clear();
            RecentChats.remove(chatInfo.getId(), isGroup());
            if (messageListAdapter != null) messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
        }
    };

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    public void setMessageListAdapter(IMessageAdapter adapter) {
        this.messageListAdapter = adapter;
        if (adapter != null) adapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
    }

    public void setLatestPageListener(LatestPageListener listener) {
        this.latestPageListener = listener;
    }

    public boolean isNeedShowTranslation() {
        return needShowTranslation;
    }

    public void setNeedShowTranslation(boolean need) {
        this.needShowTranslation = need;
    }

    public List<TUIMessageBean> getLoadedMessages() {
        return loadedMessages;
    }

    public boolean isGroup() {
        return chatInfo != null && chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    public String getConversationId() {
        if (chatInfo == null) return null;
        return (isGroup() ? "group_" : "c2c_") + chatInfo.getId();
    }

    protected boolean isThisChat(V2TIMMessage msg) {
        if (chatInfo == null || msg == null) return false;
        if (isGroup()) return chatInfo.getId().equals(msg.getGroupID());
        return (msg.getGroupID() == null || msg.getGroupID().isEmpty()) && chatInfo.getId().equals(msg.getUserID());
    }

    public void initListener() {
        if (listening) return;
        listening = true;
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        com.tencent.qcloud.tuicore.TUICore.registerEvent("eventUser", "eventSubKeyC2CClearMessage", clearListener);
        com.tencent.qcloud.tuicore.TUICore.registerEvent("eventGroup", "eventSubKeyGroupClearMessage", clearListener);
    }

    public void destroy() {
        listening = false;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        com.tencent.qcloud.tuicore.TUICore.unRegisterEvent("eventUser", "eventSubKeyC2CClearMessage", clearListener);
        com.tencent.qcloud.tuicore.TUICore.unRegisterEvent("eventGroup", "eventSubKeyGroupClearMessage", clearListener);
    }

    /** Loads the newest page, then keeps the chat read. */
    public void loadMessage() {
        initListener();
        loadedMessages.clear();
        hasMoreOlder = true;
        if (latestPageListener != null) latestPageListener.onFetchingLatest(true);
        // The chat's recent messages show at once from memory, until the newest page arrives.
        firstPageGate.start();
        List<TUIMessageBean> recent = chatInfo == null ? null : RecentChats.get(chatInfo.getId(), isGroup());
        if (recent != null) loadedMessages.addAll(recent);
        if (recent != null && messageListAdapter != null) {
            messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
            messageListAdapter.onViewNeedRefresh(1, recent.size());
        }
        firstPageGate.onLocalDone();
        loadPage(null, 0);
    }

    /** Loads the page before the oldest message shown. */
    public void loadOlderMessages() {
        if (loading || !hasMoreOlder) {
            if (messageListAdapter != null) messageListAdapter.onViewNeedRefresh(2, 0);
            return;
        }
        V2TIMMessage anchor = loadedMessages.isEmpty() ? null : loadedMessages.get(0).getV2TIMMessage();
        loadPage(anchor, 2);
    }

    @SuppressWarnings("unchecked")
    private void loadPage(V2TIMMessage anchor, int refreshKind) {
        if (chatInfo == null || chatInfo.getId() == null) return;
        loading = true;
        PagedHistoryLoader.Source<V2TIMMessage> source = (count, cursor, callback) -> {
            if (isGroup()) ChatProvider.fetchAlternateHistoryPage(chatInfo.getId(), count, cursor, callback);
            else ChatProvider.fetchHistoryPage(chatInfo.getId(), count, cursor, callback);
        };
        PagedHistoryLoader.load(PAGE_SIZE, anchor, source, new PagedHistoryLoader.Callback<V2TIMMessage>() {
            @Override
            public void onError(int code, String message) {
                mainHandler.post(() -> {
                    loading = false;
                    TUIChatLog.e(TAG, "load history failed " + code + " " + message);
                    if (refreshKind == 0 && firstPageGate.onCloudFailed() && latestPageListener != null) {
                        latestPageListener.onFetchingLatest(false);
                    }
                    if (messageListAdapter != null) messageListAdapter.onViewNeedRefresh(refreshKind == 0 ? 1 : 2, 0);
                });
            }

            @Override
            public void onSuccess(List<V2TIMMessage> page) {
                List<V2TIMMessage> older = new ArrayList<>(page);
                Collections.reverse(older);
                List<TUIMessageBean> beans = ChatMessageParser.parseMessageList(older);
                mainHandler.post(() -> {
                    loading = false;
                    hasMoreOlder = page.size() >= PAGE_SIZE;
                    if (refreshKind == 0) loadedMessages.clear();
                    loadedMessages.addAll(0, beans);
                    if (refreshKind == 0) RecentChats.put(chatInfo.getId(), isGroup(), new ArrayList<>(loadedMessages));
                    linkQuotes();
                    if (messageListAdapter != null) {
                        messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
                        if (refreshKind == 0) messageListAdapter.onViewNeedRefresh(1, beans.size());
                        else messageListAdapter.onViewNeedRefresh(2, beans.size());
                    }
                    if (refreshKind == 0) {
                        if (firstPageGate.onCloudShown() && latestPageListener != null) latestPageListener.onFetchingLatest(false);
                        markRead();
                    }
                    locate();
                });
            }
        });
    }

    /** Shows the message that a search hit opens the chat at: older pages load until it is there. */
    private void locate() {
        String id = chatInfo.getLocateMessageId();
        if (id == null || messageListAdapter == null) return;
        for (TUIMessageBean bean : loadedMessages) {
            if (id.equals(bean.getId())) {
                chatInfo.setLocateMessageId(null);
                messageListAdapter.onViewNeedRefresh(7, bean);
                return;
            }
        }
        if (hasMoreOlder) loadOlderMessages();
        else chatInfo.setLocateMessageId(null);
    }

    /** Points each reply at the message it quotes, when that message is loaded. */
    protected void linkQuotes() {
        for (TUIMessageBean bean : loadedMessages) {
            if (bean instanceof QuoteMessageBean && ((QuoteMessageBean) bean).getOriginMessageBean() == null) {
                String originId = ((QuoteMessageBean) bean).getOriginMsgId();
                for (TUIMessageBean candidate : loadedMessages) {
                    if (originId != null && originId.equals(candidate.getId())) {
                        ((QuoteMessageBean) bean).setOriginMessageBean(candidate);
                        break;
                    }
                }
            }
        }
    }

    protected void addMessage(V2TIMMessage msg) {
        TUIMessageBean bean = ChatMessageParser.parseMessage(msg);
        if (bean == null) return;
        for (int i = 0; i < loadedMessages.size(); i++) {
            if (bean.getId() != null && bean.getId().equals(loadedMessages.get(i).getId())) {
                loadedMessages.set(i, bean);
                if (messageListAdapter != null) {
                    messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
                    messageListAdapter.onViewNeedRefresh(4, bean);
                }
                return;
            }
        }
        loadedMessages.add(bean);
        RecentChats.onNewMessage(msg, bean);
        linkQuotes();
        if (messageListAdapter != null) {
            messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
            messageListAdapter.onViewNeedRefresh(8, 1);
            messageListAdapter.onScrollToEnd();
        }
        markRead();
    }

    protected void onMessageRevoked(String msgId) {
        RecentChats.onMessageChanged(msgId);
        for (int i = 0; i < loadedMessages.size(); i++) {
            TUIMessageBean bean = loadedMessages.get(i);
            if (msgId != null && msgId.equals(bean.getId())) {
                TUIMessageBean revoked = ChatMessageParser.parseMessage(bean.getV2TIMMessage());
                if (revoked == null) return;
                loadedMessages.set(i, revoked);
                if (messageListAdapter != null) {
                    messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
                    messageListAdapter.onViewNeedRefresh(4, 0);
                }
                return;
            }
        }
    }

    public void markRead() {
        if (chatInfo == null) return;
        V2TIMCallback ignore = new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (isGroup()) V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), ignore);
        else V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), ignore);
    }

    /** Sends a message of this chat; the row shows at once and follows the sending state. */
    public void sendMessage(V2TIMMessage message, IUIKitCallback<TUIMessageBean> callback) {
        if (chatInfo == null || message == null) return;
        initListener();
        String receiver = isGroup() ? null : chatInfo.getId();
        String groupId = isGroup() ? chatInfo.getId() : null;
        V2TIMManager.getMessageManager().sendMessage(message, receiver, groupId, 0, false, null,
                new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        mainHandler.post(() -> {
                            addMessage(sent);
                            if (callback != null) callback.onSuccess(ChatMessageParser.parseMessage(sent));
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        mainHandler.post(() -> {
                            addMessage(message);
                            if (callback != null) callback.onError("TUIChat", code, desc);
                        });
                    }
                });
    }

    public void sendTextMessage(String text, IUIKitCallback<TUIMessageBean> callback) {
        sendMessage(V2TIMManager.getMessageManager().createTextMessage(text), callback);
    }

    public void revokeMessage(TUIMessageBean bean, IUIKitCallback<Void> callback) {
        V2TIMManager.getMessageManager().revokeMessage(bean.getV2TIMMessage(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> {
                    onMessageRevoked(bean.getId());
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onError("TUIChat", code, desc);
                });
            }
        });
    }

    public void deleteMessage(TUIMessageBean bean, IUIKitCallback<Void> callback) {
        V2TIMManager.getMessageManager().deleteMessages(Collections.singletonList(bean.getV2TIMMessage()), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> {
                    RecentChats.onMessageChanged(bean.getId());
                    int index = loadedMessages.indexOf(bean);
                    if (index >= 0) {
                        loadedMessages.remove(index);
                        if (messageListAdapter != null) {
                            messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
                            messageListAdapter.onViewNeedRefresh(5, index);
                        }
                    }
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onError("TUIChat", code, desc);
                });
            }
        });
    }

    /** A deferred load of older messages, given how many rows the list holds. */
    public static void b(ChatPresenter presenter, int shownCount) {
        if (shownCount <= presenter.loadedMessages.size() + 1) presenter.loadOlderMessages();
    }

    /** A deferred reload of the newest page. */
    public static void c(ChatPresenter presenter) {
        presenter.loadMessage();
    }
}
