// Replaces the IM SDK (com.tencent.imsdk): a friend or blacklist entry, with the user's profile.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFriendInfo implements Serializable {
    public static final int V2TIM_FRIEND_TYPE_SINGLE = 1;
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;

    String userID;
    String friendRemark;
    long addTime;
    V2TIMUserFullInfo userProfile;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    /** Used with V2TIMFriendshipManager.setFriendInfo. */
    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public long getAddTime() {
        return addTime;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }
}
