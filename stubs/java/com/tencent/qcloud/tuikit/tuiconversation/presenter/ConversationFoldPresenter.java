// Replaces the chat UI kit's presenter of the archived (folded) conversations.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationFoldPresenter extends ConversationPresenter {
    @Override
    public void initListener() {
        super.initListener();
        loadConversations();
    }

    public static void dispatchAccountSessionChanged(ConversationFoldPresenter presenter, boolean ready) {
        ConversationPresenter.dispatchAccountSessionChanged(presenter, ready);
    }

    @Override
    protected List<ConversationInfo> select(List<ConversationInfo> all) {
        List<ConversationInfo> folded = new ArrayList<>();
        for (ConversationInfo info : all) {
            if (info.isMarkFold() && !info.isMarkHidden()) folded.add(info);
        }
        Collections.sort(folded);
        return folded;
    }
}
