package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.LocalFilterTabs;

public final class FragmentContainerCallbacks implements LocalFilterTabs.Listener, ConversationLayout.UnreadConversationListener {
    public final TUIConversationNewUIFragmentContainer container;

    public FragmentContainerCallbacks(TUIConversationNewUIFragmentContainer container) {
        this.container = container;
    }

    @Override // com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationLayout.UnreadConversationListener
    public void onUnreadConversationCount(int i) {
        this.container.updateUnreadCount(i);
    }

    @Override // com.tencent.qcloud.tuikit.tuiconversation.newui.widget.LocalFilterTabs.Listener
    public void onFilterSelected(int i) {
        this.container.selectFilter(i);
    }
}
