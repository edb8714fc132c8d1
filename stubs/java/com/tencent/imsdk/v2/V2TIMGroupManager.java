// Replaces the IM SDK (com.tencent.imsdk): group info, members, roles, mutes and join requests over the in-process IMServer.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {
    private final IMServer server = IMServer.get();

    V2TIMGroupManager() {
    }

    /** The creator becomes owner; an empty groupID gets a new one. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        server.call(callback, me -> server.createGroup(me, info, memberList));
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        server.call(callback, me -> server.getJoinedGroupList(me));
    }

    /** One result per id; a missing group has a non-zero code. Role and receive option are the logged-in user's. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        server.call(callback, me -> server.getGroupsInfo(me, groupIDList));
    }

    /** Owner or admin; changes only the fields set on info. Members hear onGroupInfoChanged. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setGroupInfo(me, info));
    }

    /** filter: V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_*; pages of 100 from nextSeq (0 first). */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        server.call(callback, me -> server.getGroupMemberList(me, groupID, filter, nextSeq));
    }

    /** Only the listed users that are members; an empty list means none is. */
    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        server.call(callback, me -> server.getGroupMembersInfo(me, groupID, memberList));
    }

    /** Sets a member's name card: one's own, or as a manager another's. */
    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setGroupMemberInfo(me, groupID, info));
    }

    /** seconds: 0 unmutes, -1 mutes for good (mute end 4294967295). */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.muteGroupMember(me, groupID, userID, seconds));
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        // reason is dropped in this stub and never reaches the server, while the SDK sends it
        // along with the kick.
        server.call(callback, me -> server.kick(me, groupID, memberList));
    }

    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        server.call(callback, me -> server.invite(me, groupID, userList));
    }

    /** Owner only; role is V2TIM_GROUP_MEMBER_ROLE_ADMIN or _MEMBER. */
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setMemberRole(me, groupID, userID, role));
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.transferOwner(me, groupID, userID));
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        server.call(callback, me -> server.getGroupApplicationList(me));
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.handleGroupApplication(me, application, reason, true));
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        server.callVoid(callback, me -> server.handleGroupApplication(me, application, reason, false));
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        server.callVoid(callback, me -> server.setGroupApplicationRead(me));
    }
}
