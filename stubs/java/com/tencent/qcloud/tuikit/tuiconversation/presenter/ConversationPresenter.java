// Replaces the chat UI kit's conversation list presenter: loads the IM conversations and follows their changes.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.IConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.pages.AccountSessionDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationPresenter {
    /** The conversation id of the one row that stands for all folded conversations. */
    public static final String FOLD_ITEM_ID = "group_conversationFoldItem";

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected IConversationListAdapter adapter;
    protected final List<ConversationInfo> dataSource = new ArrayList<>();
    /** 1: folded conversations collapse into one row. */
    protected int showType;
    private String loadedAccount;
    private boolean listening;
    private boolean foldItemRead;
    private final AccountSession.Listener sessionListener = new AccountSessionDispatcher(this, this instanceof ConversationFoldPresenter ? 1 : 2);

    private final V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            loadConversations();
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            loadConversations();
        }

        @Override
        public void onConversationDeleted(List<String> conversationIDList) {
            loadConversations();
        }

        @Override
        public void onSyncServerFinish() {
            loadConversations();
        }
    };

    public void setAdapter(IConversationListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.onDataSourceChanged(new ArrayList<>(dataSource));
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setConversationListener() {
        initListener();
    }

    public void initListener() {
        if (listening) return;
        listening = true;
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
        TUIConversationService.getInstance().addAccountSessionListener(sessionListener);
    }

    public void destroy() {
        listening = false;
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        TUIConversationService.getInstance().removeAccountSessionListener(sessionListener);
        adapter = null;
    }

    /** Session changes reload the list, or empty it when no account is bound. */
    public static void dispatchAccountSessionChanged(ConversationPresenter presenter, boolean ready) {
        presenter.mainHandler.post(() -> {
            if (ready) {
                presenter.loadConversations();
            } else {
                presenter.loadedAccount = null;
                presenter.publish(new ArrayList<>());
            }
        });
    }

    /** Reloads when the logged-in account is not the one the list shows. */
    public void refreshAccountIfNeeded() {
        String account = TUILogin.isUserLogined() ? TUILogin.getLoginUser() : null;
        if (account == null) {
            if (loadedAccount != null) {
                loadedAccount = null;
                publish(new ArrayList<>());
            }
        } else if (!account.equals(loadedAccount) || dataSource.isEmpty()) {
            loadConversations();
        }
    }

    /** Reloads after a change of the conversation with the given id. */
    public static void a(ConversationPresenter presenter, String conversationId) {
        presenter.loadConversations();
    }

    /** Reloads the list. */
    public static void c(ConversationPresenter presenter) {
        presenter.loadConversations();
    }

    public void loadConversations() {
        if (!TUILogin.isUserLogined()) return;
        final String account = TUILogin.getLoginUser();
        if (adapter != null) adapter.onLoadingStateChanged(true);
        final List<ConversationInfo> all = new ArrayList<>();
        loadPage(0, all, account);
    }

    private void loadPage(long seq, List<ConversationInfo> all, String account) {
        V2TIMManager.getConversationManager().getConversationList(seq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                if (result.getConversationList() != null) {
                    for (V2TIMConversation conversation : result.getConversationList()) {
                        all.add(ConversationInfo.from(conversation));
                    }
                }
                if (!result.isFinished() && result.getNextSeq() != seq) {
                    loadPage(result.getNextSeq(), all, account);
                    return;
                }
                mainHandler.post(() -> {
                    loadedAccount = account;
                    publish(select(all));
                    if (adapter != null) adapter.onLoadingStateChanged(false);
                });
            }

            @Override
            public void onError(int code, String desc) {
                mainHandler.post(() -> {
                    if (adapter != null) adapter.onLoadingStateChanged(false);
                });
            }
        });
    }

    /** The rows to show: hidden conversations are left out; with showType 1 the folded ones become one row. */
    protected List<ConversationInfo> select(List<ConversationInfo> all) {
        List<ConversationInfo> shown = new ArrayList<>();
        List<ConversationInfo> folded = new ArrayList<>();
        for (ConversationInfo info : all) {
            if (info.isMarkHidden()) continue;
            if (showType == 1 && info.isMarkFold()) folded.add(info);
            else shown.add(info);
        }
        Collections.sort(shown);
        if (!folded.isEmpty()) {
            Collections.sort(folded);
            ConversationInfo first = folded.get(0);
            ConversationInfo foldItem = new ConversationInfo();
            foldItem.setConversationId(FOLD_ITEM_ID);
            foldItem.setId(FOLD_ITEM_ID);
            foldItem.setGroup(true);
            foldItem.setMarkFold(true);
            foldItem.setTitle("Archived chats");
            foldItem.setLastMessageText(first.getTitle() + ": " + first.getLastMessageText());
            foldItem.setLastMessageTime(first.getLastMessageTime());
            int unread = 0;
            for (ConversationInfo info : folded) unread += info.getUnRead();
            foldItem.setMarkUnread(unread > 0 && !foldItemRead);
            int index = 0;
            while (index < shown.size() && (shown.get(index).isTop()
                    || shown.get(index).getLastMessageTime() > foldItem.getLastMessageTime())) {
                index++;
            }
            shown.add(index, foldItem);
        }
        return shown;
    }

    protected void publish(List<ConversationInfo> list) {
        dataSource.clear();
        dataSource.addAll(list);
        if (adapter != null) {
            adapter.onDataSourceChanged(new ArrayList<>(dataSource));
            adapter.onViewNeedRefresh();
            adapter.onConversationChanged(new ArrayList<>(dataSource));
        }
    }

    public List<ConversationInfo> getDataSource() {
        return dataSource;
    }

    public void clearFoldUnread() {
        foldItemRead = true;
        loadConversations();
    }

    public void markConversationFold(ConversationInfo info, boolean fold, IUIKitCallback<Void> callback) {
        if (fold) foldItemRead = false;
        List<String> ids = Collections.singletonList(info.getConversationId());
        V2TIMManager.getConversationManager().markConversation(ids, V2TIMConversation.V2TIM_CONVERSATION_MARK_TYPE_FOLD,
                fold, new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMConversationOperationResult> results) {
                        mainHandler.post(() -> {
                            loadConversations();
                            if (callback != null) callback.onSuccess(null);
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        mainHandler.post(() -> {
                            if (callback != null) callback.onError("TUIConversation", code, desc);
                        });
                    }
                });
    }

    public void setConversationTop(ConversationInfo info, IUIKitCallback<Void> callback) {
        final boolean top = !info.isTop();
        V2TIMManager.getConversationManager().pinConversation(info.getConversationId(), top, callback(() -> {
            info.setTop(top);
            loadConversations();
        }, callback));
    }

    public void deleteConversation(ConversationInfo info, IUIKitCallback<Void> callback) {
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), callback(() -> {
            int index = dataSource.indexOf(info);
            if (index >= 0) {
                dataSource.remove(index);
                if (adapter != null) {
                    adapter.onDataSourceChanged(new ArrayList<>(dataSource));
                    adapter.onViewNeedRefresh();
                }
            }
        }, callback));
    }

    protected V2TIMCallback callback(Runnable onSuccess, IUIKitCallback<Void> callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> {
                    onSuccess.run();
                    if (callback != null) callback.onSuccess(null);
                });
            }

            @Override
            public void onError(int code, String desc) {
                mainHandler.post(() -> {
                    if (callback != null) callback.onError("TUIConversation", code, desc);
                });
            }
        };
    }
}
