// Replaces the IM SDK (com.tencent.imsdk): a pending friend request, received or sent.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFriendApplication implements Serializable {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;
    public static final int V2TIM_FRIEND_APPLICATION_SEND_OUT = 2;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE = 0;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;

    String userID;
    String nickname;
    String faceUrl;
    long addTime;
    String addSource;
    String addWording;
    int type;

    /** The other user: the sender of a received request, the receiver of a sent one. */
    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAddSource() {
        return addSource;
    }

    public String getAddWording() {
        return addWording;
    }

    public int getType() {
        return type;
    }
}
