// Replaces the chat UI kit's group member.
package com.tencent.qcloud.tuikit.tuigroup.bean;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {
    private String userId;
    private String nickName;
    private String nameCard;
    private String friendRemark;
    private String iconUrl;
    private int memberType;
    private long muteUntil;

    public GroupMemberInfo covertTIMGroupMemberInfo(V2TIMGroupMemberFullInfo info) {
        userId = info.getUserID();
        nickName = info.getNickName();
        nameCard = info.getNameCard();
        friendRemark = info.getFriendRemark();
        iconUrl = info.getFaceUrl();
        memberType = info.getRole();
        muteUntil = info.getMuteUntil();
        return this;
    }

    /** The name shown: the group name card, the remark, the nickname, else the id. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(nameCard)) return nameCard;
        if (!TextUtils.isEmpty(friendRemark)) return friendRemark;
        if (!TextUtils.isEmpty(nickName)) return nickName;
        return userId;
    }

    public String getAccount() { return userId; }
    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getNameCard() { return nameCard; }
    public String getIconUrl() { return iconUrl; }
    /** 400 owner, 300 administrator, 200 member. */
    public int getMemberType() { return memberType; }
    public long getMuteUntil() { return muteUntil; }
}
