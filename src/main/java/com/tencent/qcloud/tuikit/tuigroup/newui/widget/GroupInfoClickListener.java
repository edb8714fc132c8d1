/*
 * Routes a view click to one of two instance methods on the stored GroupInfoLayoutNew, picked by
 * the action code set at construction. The clicked view is not passed on.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.view.View;

/**
 * Click dispatcher for the group-info layout's two actions, selected by {@code action}.
 */
public final class GroupInfoClickListener implements View.OnClickListener {
    public final int action;
    public final GroupInfoLayoutNew layout;

    public GroupInfoClickListener(GroupInfoLayoutNew layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                layout.copyGroupId();
                return;
            // Every non-zero action reports the group chat.
            default:
                layout.reportGroupChat();
                return;
        }
    }
}
