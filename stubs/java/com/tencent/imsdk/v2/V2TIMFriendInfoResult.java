// Replaces the IM SDK (com.tencent.imsdk): a friend lookup result with the relation to the user.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFriendInfoResult implements Serializable {
    public static final int V2TIM_FRIEND_RELATION_TYPE_NONE = 0;
    public static final int V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY = 3;

    int resultCode;
    String resultInfo;
    int relation;
    V2TIMFriendInfo friendInfo;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    public int getRelation() {
        return relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
