// Replaces the IM SDK (com.tencent.imsdk): a group member with role, mute end and join time.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_UNDEFINED = 0;
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
    public static final int V2TIM_GROUP_MEMBER_ROLE_SUPER = 400;

    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;
    public static final int V2TIM_GROUP_MEMBER_FILTER_OWNER = 1;
    public static final int V2TIM_GROUP_MEMBER_FILTER_ADMIN = 2;
    public static final int V2TIM_GROUP_MEMBER_FILTER_COMMON = 4;

    int role;
    long muteUntil;
    long joinTime;
    boolean nameCardSet;

    public int getRole() {
        return role;
    }

    /** End of the member's mute in seconds; 4294967295 is permanent, a past value is unmuted. */
    public long getMuteUntil() {
        return muteUntil;
    }

    public long getJoinTime() {
        return joinTime;
    }

    /** Used with V2TIMGroupManager.setGroupMemberInfo. */
    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
        nameCardSet = true;
    }
}
