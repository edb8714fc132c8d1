package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

/**
 * One listener class serves every button on the friend profile page, and type selects the handler.
 * Callers pass these numbers, so existing values must not shift. Add a new handler as a new case
 * before default, because any value outside 0 to 17, including negatives, falls through to
 * muteMemberClick.
 */
public final class FriendProfileClickListener implements View.OnClickListener {
    public final int type;
    public final FriendProfileNewUIActivity activity;

    public FriendProfileClickListener(FriendProfileNewUIActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                FriendProfileNewUIActivity.finishClick(activity, v);
                break;
            case 1:
                FriendProfileNewUIActivity.addFriendClick(activity, v);
                break;
            case 2:
                FriendProfileNewUIActivity.acceptFriendClick(activity, v);
                break;
            case 3:
                FriendProfileNewUIActivity.refuseFriendClick(activity, v);
                break;
            case 4:
                FriendProfileNewUIActivity.copyIdClick(activity, v);
                break;
            case 5:
                FriendProfileNewUIActivity.editRemarkClick(activity, v);
                break;
            case 6:
                FriendProfileNewUIActivity.clearHistoryDialogClick(activity, v);
                break;
            case 7:
                FriendProfileNewUIActivity.chatBackgroundClick(activity, v);
                break;
            case 8:
                FriendProfileNewUIActivity.muteMemberDialogClick(activity, v);
                break;
            case 9:
                FriendProfileNewUIActivity.removeMemberDialogClick(activity, v);
                break;
            case 10:
                FriendProfileNewUIActivity.addBlackClick(activity, v);
                break;
            case 11:
                FriendProfileNewUIActivity.chatClick(activity, v);
                break;
            case 12:
                FriendProfileNewUIActivity.deleteFriendDialogClick(activity, v);
                break;
            case 13:
                FriendProfileNewUIActivity.reportClick(activity, v);
                break;
            case 14:
                FriendProfileNewUIActivity.deleteFriendConfirmClick(activity, v);
                break;
            case 15:
                FriendProfileNewUIActivity.removeBlackBeforeAddingClick(activity, v);
                break;
            case 16:
                FriendProfileNewUIActivity.clearHistoryClick(activity, v);
                break;
            case 17:
                FriendProfileNewUIActivity.removeMemberClick(activity, v);
                break;
            default:
                FriendProfileNewUIActivity.muteMemberClick(activity, v);
        }
    }
}
