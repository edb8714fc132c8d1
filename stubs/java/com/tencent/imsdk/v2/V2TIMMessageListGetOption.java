// Replaces the IM SDK (com.tencent.imsdk): what a history page request asks for.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    public static final int V2TIM_GET_CLOUD_OLDER_MSG = 1;
    public static final int V2TIM_GET_CLOUD_NEWER_MSG = 2;
    public static final int V2TIM_GET_LOCAL_OLDER_MSG = 3;
    public static final int V2TIM_GET_LOCAL_NEWER_MSG = 4;

    int getType = V2TIM_GET_CLOUD_OLDER_MSG;
    String userID;
    String groupID;
    int count = 20;
    V2TIMMessage lastMsg;

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The page starts after this message; null starts at the newest (older) or oldest (newer). */
    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }
}
