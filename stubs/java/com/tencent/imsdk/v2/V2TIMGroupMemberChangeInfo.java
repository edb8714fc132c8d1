// Replaces the IM SDK (com.tencent.imsdk): a change of one member, its new mute duration in seconds.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupMemberChangeInfo implements Serializable {
    String userID;
    long muteTime;

    V2TIMGroupMemberChangeInfo(String userID, long muteTime) {
        this.userID = userID;
        this.muteTime = muteTime;
    }

    public String getUserID() {
        return userID;
    }

    /** 0 unmuted, -1 permanently muted, otherwise the seconds the mute lasts from now. */
    public long getMuteTime() {
        return muteTime;
    }
}
