// Replaces the chat UI kit's archived conversations screen part: a title bar over the folded conversations.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationFoldPresenter;

public class FoldedConversationLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ConversationListLayout conversationList;
    private final ConversationListAdapter adapter;
    private ConversationFoldPresenter presenter;

    public FoldedConversationLayout(Context context) {
        this(context, null);
    }

    public FoldedConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        adapter = new ConversationListAdapter();
        adapter.setShowFoldedStyle(false);
        conversationList.setAdapter(adapter);
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public void setPresenter(ConversationFoldPresenter presenter) {
        this.presenter = presenter;
    }

    public void initDefault() {
        if (presenter != null) {
            presenter.setAdapter(adapter);
            presenter.loadConversations();
        }
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public void deleteConversation(ConversationInfo info) {
        if (presenter != null) presenter.deleteConversation(info, null);
    }
}
