/*
 * Sends a view click to one of two static fragment handlers, chosen by the case index fixed at
 * construction. Index 0 passes the target to the C2C fragment as a notice-card delegate, and any
 * other index passes it to the group fragment as an expiry dialog.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.GroupExpiryDialog;

public final class ChatClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final Object target;

    /**
     * The target must match the type its index selects, or the cast in onClick throws
     * ClassCastException.
     */
    public ChatClickListener(Object object, int n) {
        this.caseIndex = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            default: {
                TUIGroupChatFragment.dismissDialog((GroupExpiryDialog)this.target, view);
                return;
            }
            case 0: {
                TUIC2CChatFragment.invokeNoticeCardClick((NoticeCardBridge.Delegate)this.target, view);
                return;
            }
        }
    }
}
