// Replaces the chat UI kit's merged-forward presenter: shows the messages inside a merged message.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MergeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.ArrayList;
import java.util.List;

public class ForwardPresenter extends ChatPresenter {
    public void downloadMergerMessage(MergeMessageBean messageBean) {
        V2TIMMergerElem elem = messageBean == null ? null : messageBean.getMergerElem();
        if (elem == null) return;
        elem.downloadMergerMessage(new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                mainHandler.post(() -> {
                    loadedMessages.clear();
                    loadedMessages.addAll(ChatMessageParser.parseMessageList(messages));
                    linkQuotes();
                    if (messageListAdapter != null) {
                        messageListAdapter.onDataSourceChanged(new ArrayList<>(loadedMessages));
                        messageListAdapter.onViewNeedRefresh(4, 0);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e("ForwardPresenter", "downloadMergerMessage failed " + code + " " + desc);
            }
        });
    }
}
