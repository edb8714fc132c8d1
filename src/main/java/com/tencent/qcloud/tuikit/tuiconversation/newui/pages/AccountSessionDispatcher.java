package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationFoldPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

public final class AccountSessionDispatcher implements AccountSession.Listener {

    public final int type;

    public final Object target;

    public AccountSessionDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession.Listener
    public final void onAccountSessionChanged(boolean z) {
        switch (this.type) {
            case 0:
                ((TUIConversationNewUIFragment) this.target).skeletonListener.onAccountSessionChanged(z);
                break;
            case 1:
                ConversationFoldPresenter.dispatchAccountSessionChanged((ConversationFoldPresenter) this.target, z);
                break;
            default:
                ConversationPresenter.dispatchAccountSessionChanged((ConversationPresenter) this.target, z);
                break;
        }
    }
}
