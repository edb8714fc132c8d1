// Replaces the chat UI kit's group member routing: where member actions of the group info go.
package com.tencent.qcloud.tuikit.tuigroup.newui.interfaces;

import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

public interface IGroupMemberListener {
    void forwardListMember(GroupInfo info);

    default void forwardAddMember(GroupInfo info) {}

    default void forwardDeleteMember(GroupInfo info) {}
}
