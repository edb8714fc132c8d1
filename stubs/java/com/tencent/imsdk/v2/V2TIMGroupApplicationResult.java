// Replaces the IM SDK (com.tencent.imsdk): the join requests of the groups the user manages.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

public class V2TIMGroupApplicationResult implements Serializable {
    int unreadCount;
    List<V2TIMGroupApplication> groupApplicationList;

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<V2TIMGroupApplication> getGroupApplicationList() {
        return groupApplicationList;
    }
}
