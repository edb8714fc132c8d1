// Replaces the IM SDK (com.tencent.imsdk): the friend request list with its unread count.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

public class V2TIMFriendApplicationResult implements Serializable {
    int unreadCount;
    List<V2TIMFriendApplication> friendApplicationList;

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<V2TIMFriendApplication> getFriendApplicationList() {
        return friendApplicationList;
    }
}
