// Replaces the chat UI kit's conversation list adapter interface that the presenters drive.
package com.tencent.qcloud.tuikit.tuiconversation.interfaces;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.List;

public interface IConversationListAdapter {
    void onDataSourceChanged(List<ConversationInfo> dataSource);

    void onItemChanged(int position);

    void onItemInserted(int position);

    void onItemRangeChanged(int positionStart, int itemCount);

    void onItemRemoved(int position);

    void onViewNeedRefresh();

    void onLoadingStateChanged(boolean isLoading);

    void onConversationChanged(List<ConversationInfo> dataSource);

    ConversationInfo getItem(int position);
}
