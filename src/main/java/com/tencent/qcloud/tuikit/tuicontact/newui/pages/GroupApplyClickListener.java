/*
 * Handles clicks on group-related rows, where the meaning of both the target and the payload
 * depends on type. Types 0 and 1 treat target as the friend profile activity and extra as a
 * ContactGroupApplyInfo, accepting or refusing that join request. Any other type treats target as
 * an AddMoreGroupInfoCallback and extra as a GroupInfo.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactGroupApplyInfo;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;

import java.io.Serializable;

public final class GroupApplyClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Serializable extra;

    public GroupApplyClickListener(Object target, Serializable extra, int type) {
        this.type = type;

        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        // Nothing checks that target and extra match the type, so a mismatched construction fails
        // with a ClassCastException only when the row is clicked.
        switch (type) {
            case 0:
                ((FriendProfileNewUIActivity) target).acceptJoinGroupApply((ContactGroupApplyInfo) extra);
                break;
            case 1:
                ((FriendProfileNewUIActivity) target).refuseJoinGroupApply((ContactGroupApplyInfo) extra);
                break;
            default:
                ((AddMoreGroupInfoCallback) target).onGroupItemClick((GroupInfo) extra, v);
        }
    }
}
