/*
 * Handles clicks for a group fragment bound to one expiry-check request, choosing the action by
 * the case index given at construction. Index 0 finishes the activity from the dialog, and any
 * other index retries the refresh; both calls get the stored request and the clicked view.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck;

public final class GroupRequestClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final TUIGroupChatFragment fragment;
    public final GroupExpiryCheck.Request request;

    public GroupRequestClickListener(TUIGroupChatFragment chatFragment, GroupExpiryCheck.Request request, int n) {
        this.caseIndex = n;
        this.fragment = chatFragment;
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            default: {
                this.fragment.retryRefresh(this.request, view);
                return;
            }
            // Empty case 0 drops out of the switch, so only index 0 reaches the finish call below.
            case 0: 
        }
        this.fragment.finishActivityFromDialog(this.request, view);
    }
}
