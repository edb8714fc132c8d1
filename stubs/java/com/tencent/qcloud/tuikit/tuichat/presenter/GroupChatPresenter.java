// Replaces the chat UI kit's group chat presenter.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;

public class GroupChatPresenter extends ChatPresenter {
    private GroupInfo groupInfo;

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        setChatInfo(groupInfo);
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }
}
