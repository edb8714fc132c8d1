/*
 * Dispatches clicks on the friend profile screen to one of that activity's actions, using an
 * integer type fixed per listener instance so a single class can back many buttons and dialog
 * choices. Types 0 to 17 each map to one action, such as 1 to addFriend or 14 to
 * deleteFriendConfirmed. Types 4 and 5 forward the view to the activity's own copyIdClick and
 * editRemarkClick listeners instead of calling a method directly.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

public final class FriendProfileClickListener implements View.OnClickListener {
    public final int type;
    public final FriendProfileNewUIActivity activity;

    public FriendProfileClickListener(FriendProfileNewUIActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The codes are plain ints with no range check, so renumbering a case changes which action
        // every existing listener built with that number triggers.
        switch (type) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.addFriend();
                break;
            case 2:
                activity.acceptFriend();
                break;
            case 3:
                activity.refuseFriend();
                break;
            case 4:
                activity.copyIdClick.onClick(v);
                break;
            case 5:
                activity.editRemarkClick.onClick(v);
                break;
            case 6:
                activity.clearHistory();
                break;
            case 7:
                activity.setChatBackground();
                break;
            case 8:
                activity.muteMemberDialog();
                break;
            case 9:
                activity.removeMemberDialog();
                break;
            case 10:
                activity.addBlack();
                break;
            case 11:
                activity.chat();
                break;
            case 12:
                activity.deleteFriend();
                break;
            case 13:
                activity.reportChat();
                break;
            case 14:
                activity.deleteFriendConfirmed();
                break;
            case 15:
                activity.removeBlackBeforeAdding();
                break;
            case 16:
                activity.clearHistoryConfirmed();
                break;
            case 17:
                activity.removeMember();
                break;
            // Any value not matched above, including 18, a negative number or a mistyped code,
            // lands here and calls muteMember rather than failing.
            default:
                activity.muteMember();
        }
    }
}
