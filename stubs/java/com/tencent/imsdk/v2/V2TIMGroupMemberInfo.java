// Replaces the IM SDK (com.tencent.imsdk): a group member's name and avatar.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupMemberInfo implements Serializable {
    String userID;
    String nickName;
    String nameCard;
    String friendRemark;
    String faceUrl;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
