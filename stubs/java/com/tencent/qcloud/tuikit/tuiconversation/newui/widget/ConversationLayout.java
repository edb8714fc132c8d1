// Replaces the chat UI kit's conversation list screen part: the list, its presenter and the unread count.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

public class ConversationLayout extends FrameLayout {
    public interface UnreadConversationListener {
        void onUnreadConversationCount(int count);
    }

    protected final ConversationListLayout conversationList;
    protected final ConversationListAdapter adapter;
    protected ConversationPresenter presenter;
    private UnreadConversationListener unreadListener;
    private int localFilter;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        conversationList = new ConversationListLayout(context);
        adapter = new ConversationListAdapter();
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter.setSwipeHoldListener(held -> a(this, held));
        // The list's header: the search of contacts, groups and messages.
        android.widget.TextView search = new android.widget.TextView(context);
        search.setText("Search");
        search.setPadding(32, 24, 32, 24);
        search.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        search.setOnClickListener(v -> com.tencent.qcloud.tuicore.TUICore.startActivity("SearchMainNewUIActivity", new android.os.Bundle()));
        adapter.setSearchView(search);
        adapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reportUnread();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                reportUnread();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                reportUnread();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                reportUnread();
            }
        });
    }

    /** A held-open swiped row locks the list's scrolling. */
    public static void a(ConversationLayout layout, boolean holding) {
        layout.conversationList.setScrollLocked(holding);
    }

    private void reportUnread() {
        if (unreadListener != null) unreadListener.onUnreadConversationCount(adapter.getUnreadConversationCount());
    }

    public void setPresenter(ConversationPresenter presenter) {
        this.presenter = presenter;
    }

    public void initDefault() {
        adapter.setShowFoldedStyle(true);
        adapter.setLocalFilter(localFilter);
        conversationList.setAdapter(adapter);
        if (presenter != null) {
            presenter.setAdapter(adapter);
            presenter.loadConversations();
        }
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public void setLocalFilter(int filter) {
        localFilter = filter;
        adapter.setLocalFilter(filter);
        conversationList.scrollToPosition(0);
    }

    public void setUnreadConversationListener(UnreadConversationListener listener) {
        this.unreadListener = listener;
        reportUnread();
    }

    public void clearUnreadStatusOfFoldItem() {
        if (presenter != null) presenter.clearFoldUnread();
    }

    public void setConversationTop(ConversationInfo info, IUIKitCallback callback) {
        if (presenter != null) presenter.setConversationTop(info, callback);
    }

    public void deleteConversation(ConversationInfo info) {
        if (presenter != null) presenter.deleteConversation(info, null);
    }
}
