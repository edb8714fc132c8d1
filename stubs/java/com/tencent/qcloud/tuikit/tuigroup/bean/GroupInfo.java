// Replaces the chat UI kit's group profile as the group pages show and change it.
package com.tencent.qcloud.tuikit.tuigroup.bean;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfo implements Serializable {
    private String id;
    private String groupName;
    private String groupType;
    private String faceUrl;
    private String notice;
    private String owner;
    private int memberCount;
    private int joinType;
    private int inviteType;
    private int role;
    private boolean topChat;
    private boolean folded;
    private boolean messageReceiveOption;
    private HashMap<String, byte[]> customInfo = new HashMap<>();
    private List<GroupMemberInfo> memberDetails = new ArrayList<>();

    public GroupInfo covertTIMGroupDetailInfo(V2TIMGroupInfo info) {
        id = info.getGroupID();
        groupName = info.getGroupName();
        groupType = info.getGroupType();
        faceUrl = info.getFaceUrl();
        notice = info.getNotification();
        owner = info.getOwner();
        memberCount = info.getMemberCount();
        joinType = Math.max(0, Math.min(2, info.getGroupAddOpt()));
        inviteType = Math.max(0, Math.min(2, info.getGroupApproveOpt()));
        role = info.getRole();
        messageReceiveOption = info.getRecvOpt() == 2;
        customInfo = info.getCustomInfo() == null ? new HashMap<>() : new HashMap<>(info.getCustomInfo());
        return this;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getGroupType() { return groupType; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }
    public String getOwner() { return owner; }
    public int getMemberCount() { return memberCount; }
    public void setMemberCount(int count) { this.memberCount = count; }
    /** 0 forbidden, 1 needs approval, 2 anyone. */
    public int getJoinType() { return joinType; }
    public void setJoinType(int joinType) { this.joinType = joinType; }
    public int getInviteType() { return inviteType; }
    public void setInviteType(int inviteType) { this.inviteType = inviteType; }
    public int getRole() { return role; }
    public boolean isOwner() { return role == 400 || (owner != null && owner.equals(V2TIMManager.getInstance().getLoginUser())); }
    public boolean isCanManagerGroup() { return role == 400 || role == 300; }
    public boolean isTopChat() { return topChat; }
    public void setTopChat(boolean topChat) { this.topChat = topChat; }
    public boolean isFolded() { return folded; }
    public void setFolded(boolean folded) { this.folded = folded; }
    /** True: messages arrive without notification. */
    public boolean getMessageReceiveOption() { return messageReceiveOption; }
    public void setMessageReceiveOption(boolean option) { this.messageReceiveOption = option; }
    public Map<String, byte[]> getCustomInfo() { return customInfo; }
    public void setCustomInfo(Map<String, byte[]> info) { this.customInfo = info == null ? new HashMap<>() : new HashMap<>(info); }
    public List<GroupMemberInfo> getMemberDetails() { return memberDetails; }
    public void setMemberDetails(List<GroupMemberInfo> members) { this.memberDetails = members; }
}
