/*
 * Serves the friend profile screen both as the listener for its toggle switches and as the
 * callback for applying a style to the ID text. Switch changes are routed by type: 0 goes to
 * conversationTopChanged, 1 to blackListToggled, and any other value to messageOptChanged, each
 * receiving the switch and its new checked state.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import com.tencent.qcloud.tuikit.timcommon.component.WSwitch;
import com.tencent.qcloud.tuikit.timcommon.util.CustomInfoUtil;

public final class FriendProfileSwitchListener implements WSwitch.OnCheckedChangeListener, CustomInfoUtil.StyleListener {
    public final int type;
    public final FriendProfileNewUIActivity activity;

    public FriendProfileSwitchListener(FriendProfileNewUIActivity activity, int type) {
        this.type = type;

        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(WSwitch view, boolean isChecked) {
        switch (type) {
            case 0:
                activity.conversationTopChanged(view, isChecked);
                break;
            case 1:
                activity.blackListToggled(view, isChecked);
                break;
            default:
                activity.messageOptChanged(view, isChecked);
        }
    }

    @Override
    public void onStyleApplied(boolean success, int count) {
        // The guard keeps applyIdStyle from touching an activity that is already finishing or
        // destroyed when the style callback arrives; only success is passed on, and count is not
        // read.
        if (!activity.isFinishing() && !activity.isDestroyed()) activity.applyIdStyle(success);
    }
}
