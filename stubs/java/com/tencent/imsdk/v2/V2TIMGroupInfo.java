// Replaces the IM SDK (com.tencent.imsdk): a group's profile as one user sees it; setters mark the fields that setGroupInfo changes.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class V2TIMGroupInfo implements Serializable {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;

    static final int NAME = 1, NOTIFICATION = 2, INTRODUCTION = 4, FACE = 8, ALL_MUTED = 16, ADD_OPT = 32,
            APPROVE_OPT = 64, CUSTOM = 128;

    String groupID;
    String groupType;
    String groupName;
    String notification;
    String introduction;
    String faceUrl;
    String owner;
    boolean allMuted;
    int groupAddOpt = V2TIM_GROUP_ADD_AUTH;
    int groupApproveOpt = V2TIM_GROUP_ADD_ANY;
    Map<String, byte[]> customInfo = new HashMap<>();
    long createTime;
    int memberCount;
    int role;
    int recvOpt;
    long joinTime;
    int modified;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        modified |= NAME;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
        modified |= NOTIFICATION;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
        modified |= INTRODUCTION;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        modified |= FACE;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
        modified |= ALL_MUTED;
    }

    public int getGroupAddOpt() {
        return groupAddOpt;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
        modified |= ADD_OPT;
    }

    public int getGroupApproveOpt() {
        return groupApproveOpt;
    }

    public void setGroupApproveOpt(int groupApproveOpt) {
        this.groupApproveOpt = groupApproveOpt;
        modified |= APPROVE_OPT;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    /** Only the given keys change; the others keep their values. */
    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo == null ? new HashMap<>() : customInfo;
        modified |= CUSTOM;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /** The logged-in user's role (V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_*), 0 when not a member. */
    public int getRole() {
        return role;
    }

    /** The logged-in user's receive option (V2TIMMessage.V2TIM_*RECEIVE*). */
    public int getRecvOpt() {
        return recvOpt;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
