/*
 * Handles the result of loading a group's details once a group search has produced its id. On
 * success it styles the name row for that id, fills the activity's result card with the group, and
 * wires the card and the add button to one GroupApplyClickListener. On failure it switches the
 * activity to its "no such group" tip.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Intent;
import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.util.CustomInfoUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;

class AddMoreGroupInfoCallback extends IUIKitCallback<GroupInfo> {
    final AddMoreGroupSearchCallback searchCallback;
    final String tid;

    public AddMoreGroupInfoCallback(AddMoreGroupSearchCallback searchCallback, String tid) {
        this.searchCallback = searchCallback;
        this.tid = tid;
    }

        @Override
        public void onSuccess(GroupInfo info) {
            AddMoreNewUIActivity activity = searchCallback.activity;
            CustomInfoUtil.showCustomStyleById(true, tid, activity, AddMoreNewUIActivity.getNickNameView(activity),
                    AddMoreNewUIActivity.getIvVip(activity), AddMoreNewUIActivity.getIvGoodNum(activity));

            AddMoreNewUIActivity.applyGroupDetail(activity, info);

            // The card and the add button share one listener instance, so a tap on either one
            // takes the same path for this group.
            View.OnClickListener groupClick = new GroupApplyClickListener(this, info, 2);
            AddMoreNewUIActivity.getDetailArea(activity).setOnClickListener(groupClick);
            AddMoreNewUIActivity.getBtnAdd(activity).setOnClickListener(groupClick);

        }

        /**
         * Opens FriendProfileNewUIActivity with the whole GroupInfo under "content", the same key
         * the blacklist screen uses for a ContactItemBean.
         */
        void onGroupItemClick(GroupInfo info, View view) {
                AddMoreNewUIActivity activity = searchCallback.activity;
                Intent intent = new Intent(activity, FriendProfileNewUIActivity.class);
                intent.putExtra("content", info);
                activity.startActivity(intent);
        }

        @Override
        public void onError(String errorMessage, int errorCode, String errorMsg) {
            AddMoreNewUIActivity.notFound(searchCallback.activity);
        }
    }
