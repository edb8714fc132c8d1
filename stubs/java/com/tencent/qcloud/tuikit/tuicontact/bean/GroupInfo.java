// Replaces the chat UI kit's group as the contact pages show it.
package com.tencent.qcloud.tuikit.tuicontact.bean;

import com.tencent.imsdk.v2.V2TIMGroupInfo;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private String id;
    private String groupName;
    private String faceUrl;
    private String groupType;
    private int memberCount;
    private String notification;

    public GroupInfo covertTIMGroupDetailInfo(V2TIMGroupInfo info) {
        id = info.getGroupID();
        groupName = info.getGroupName();
        faceUrl = info.getFaceUrl();
        groupType = info.getGroupType();
        memberCount = info.getMemberCount();
        notification = info.getNotification();
        return this;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getGroupName() { return groupName; }
    public String getFaceUrl() { return faceUrl; }
    public String getGroupType() { return groupType; }
    public int getMemberCount() { return memberCount; }
    public String getNotification() { return notification; }
}
