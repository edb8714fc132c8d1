/*
 * Binds the remark editor's two buttons to static handlers on its activity: type 0 calls
 * onCancelClick and any other type calls onSaveClick, each given the stored activity and the
 * clicked view, so one class serves both buttons.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

public final class FriendEditRemarkClickListener implements View.OnClickListener {
    public final int type;
    public final FriendEditRemarkNewUIActivity activity;

    public FriendEditRemarkClickListener(FriendEditRemarkNewUIActivity activity, int type) {
        this.type = type;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                FriendEditRemarkNewUIActivity.onCancelClick(activity, v);
                break;
            default:
                FriendEditRemarkNewUIActivity.onSaveClick(activity, v);
        }
    }
}
