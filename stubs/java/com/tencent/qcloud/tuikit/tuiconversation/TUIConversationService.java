// Replaces the chat UI kit's conversation service: the bound account session, and pinning by chat id for other modules.
package com.tencent.qcloud.tuikit.tuiconversation;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIConversationService implements ITUIService, ITUINotification {
    private static TUIConversationService instance;

    private final AccountSession session = new AccountSession();
    private final List<AccountSession.Listener> listeners = new CopyOnWriteArrayList<>();
    /** Pinned state of conversations as last read or set, by conversation id. */
    private final Map<String, Boolean> pinned = new ConcurrentHashMap<>();

    public static synchronized TUIConversationService getInstance() {
        if (instance == null) {
            instance = new TUIConversationService();
            instance.start();
        }
        return instance;
    }

    private void start() {
        String[] subKeys = {"eventSubKeyUserLoginSuccess", "eventSubKeyUserLogoutSuccess",
                "eventSubKeyUserKickedOffline", "eventSubKeyUserSigExpired"};
        for (String subKey : subKeys) TUICore.registerEvent("eventLoginStateChanged", subKey, this);
        TUICore.registerEvent("eventUser", "eventSubKeyC2CClearMessage", this);
        TUICore.registerEvent("eventGroup", "eventSubKeyGroupClearMessage", this);
        TUICore.registerService("TUIConversationService", this);
        if (TUILogin.isUserLogined()) bind();
    }

    private final com.tencent.imsdk.v2.V2TIMConversationListener pinWatcher = new com.tencent.imsdk.v2.V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            remember(conversationList);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            remember(conversationList);
        }

        /** The main screens' conversation tab shows the total on its badge. */
        @Override
        public void onTotalUnreadMessageCountChanged(long total) {
            LocalBroadcastManager.getInstance(TUILogin.getAppContext()).sendBroadcast(
                    new Intent("conversation_unread_count_action").putExtra("unread_count_extra", total));
        }
    };

    private void remember(List<V2TIMConversation> conversations) {
        if (conversations == null) return;
        for (V2TIMConversation conversation : conversations) {
            pinned.put(conversation.getConversationID(), conversation.isPinned());
        }
    }

    private void bind() {
        session.bind(TUILogin.getSdkAppId(), TUILogin.getLoginUser());
        // The pinned state is known ahead, so that isTopConversation answers at once.
        V2TIMManager.getConversationManager().removeConversationListener(pinWatcher);
        V2TIMManager.getConversationManager().addConversationListener(pinWatcher);
        V2TIMManager.getConversationManager().getConversationList(0, 1000,
                new V2TIMValueCallback<com.tencent.imsdk.v2.V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(com.tencent.imsdk.v2.V2TIMConversationResult result) {
                        remember(result.getConversationList());
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long total) {
                pinWatcher.onTotalUnreadMessageCountChanged(total);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        notifySession();
    }

    private void notifySession() {
        boolean ready = isAccountSessionReady();
        for (AccountSession.Listener listener : listeners) listener.onAccountSessionChanged(ready);
    }

    @Override
    public void onNotifyEvent(String key, String subKey, Map param) {
        if ("eventSubKeyC2CClearMessage".equals(subKey) && param != null && param.get("friendId") != null) {
            // A profile's "clear chat history": the conversation stays, its messages go.
            V2TIMManager.getMessageManager().clearC2CHistoryMessage(String.valueOf(param.get("friendId")), null);
        } else if ("eventSubKeyGroupClearMessage".equals(subKey) && param != null && param.get("groupId") != null) {
            V2TIMManager.getMessageManager().clearGroupHistoryMessage(String.valueOf(param.get("groupId")), null);
        } else if (!"eventLoginStateChanged".equals(key)) {
            return;
        } else if ("eventSubKeyUserLoginSuccess".equals(subKey)) {
            bind();
        } else {
            session.clear();
            pinned.clear();
            notifySession();
        }
    }

    public void addAccountSessionListener(AccountSession.Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAccountSessionListener(AccountSession.Listener listener) {
        listeners.remove(listener);
    }

    public AccountSession.Token captureAccountSession() {
        return session.capture();
    }

    public boolean isAccountSessionReady() {
        AccountSession.Token token = session.capture();
        return token != null && TUILogin.isUserLogined()
                && session.isCurrent(token, TUILogin.getSdkAppId(), TUILogin.getLoginUser());
    }

    public long getSessionEpoch() {
        return session.getGeneration();
    }

    private static String conversationId(Object chatId) {
        String id = String.valueOf(chatId);
        return id.startsWith("c2c_") || id.startsWith("group_") ? id : "c2c_" + id;
    }

    public boolean isTopConversation(String chatId) {
        String id = conversationId(chatId);
        Boolean known = pinned.get(id);
        if (known != null) return known;
        final boolean[] result = new boolean[1];
        V2TIMManager.getConversationManager().getConversation(id, new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation conversation) {
                result[0] = conversation != null && conversation.isPinned();
                pinned.put(id, result[0]);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        return result[0];
    }

    public void setTopConversation(String chatId, boolean top, V2TIMCallback callback) {
        String id = conversationId(chatId);
        V2TIMManager.getConversationManager().pinConversation(id, top, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                pinned.put(id, top);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    @Override
    public Object onCall(String method, Map<String, Object> param) {
        Object chatId = param == null ? null : param.get("chatId");
        if (chatId == null) return null;
        if ("isTopConversation".equals(method)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isTop", isTopConversation(chatId.toString()));
            return bundle;
        }
        if ("setTopConversation".equals(method)) {
            setTopConversation(chatId.toString(), Boolean.TRUE.equals(param.get("isSetTop")), null);
        }
        return null;
    }
}
