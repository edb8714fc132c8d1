/*
 * Forwards an activity result to one of three static handlers on the result-handler owner, chosen
 * by the case index given at construction. Index 0 goes to the primary handler, 1 to the secondary
 * handler, and any other value to the fallback handler.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ChatResultCallback implements ActivityResultCallback {
    public final int caseIndex;
    public final TUIBaseChatFragmentResultHandler owner;

    public ChatResultCallback(TUIBaseChatFragmentResultHandler handler, int n) {
        this.caseIndex = n;
        this.owner = handler;
    }

    @Override
    public final void onActivityResult(Object object) {
        switch (this.caseIndex) {
            // Any index other than 0 or 1 lands here; for example, 2 reaches the fallback handler.
            default: {
                TUIBaseChatFragmentResultHandler.handleFallbackResult(this.owner, (ActivityResult)object);
                return;
            }
            case 1: {
                TUIBaseChatFragmentResultHandler.handleSecondaryResult(this.owner, (ActivityResult)object);
                return;
            }
            // Case 0 has no body, so it leaves the switch and runs the primary handler call below.
            case 0: 
        }
        TUIBaseChatFragmentResultHandler.handlePrimaryResult(this.owner, (ActivityResult)object);
    }
}
