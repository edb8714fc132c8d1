/*
 * Routes the group list screen's clicks to static handlers on GroupListNewUIActivity, passing the
 * stored activity and the clicked view: type 0 goes to onBackClick, 1 to onCreateGroupClick, 2 to
 * onSearchClick, and any other value to onClearSearchClick.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.view.View;

public final class GroupListClickListener implements View.OnClickListener {
    public final int type;
    public final GroupListNewUIActivity activity;

    public GroupListClickListener(GroupListNewUIActivity activity, int type) {
        this.type = type;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                GroupListNewUIActivity.onBackClick(activity, v);
                break;
            case 1:
                GroupListNewUIActivity.onCreateGroupClick(activity, v);
                break;
            case 2:
                GroupListNewUIActivity.onSearchClick(activity, v);
                break;
            default:
                GroupListNewUIActivity.onClearSearchClick(activity, v);
        }
    }
}
