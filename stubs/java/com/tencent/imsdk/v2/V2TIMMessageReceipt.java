// Replaces the IM SDK (com.tencent.imsdk): the read state of a sent message or of a C2C conversation.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMMessageReceipt implements Serializable {
    String msgID;
    String userID;
    String groupID;
    long timestamp;
    long readCount;
    long unreadCount;
    boolean peerRead;

    public String getMsgID() {
        return msgID;
    }

    /** The C2C peer. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** C2C: the peer has read every message up to this time (seconds). */
    public long getTimestamp() {
        return timestamp;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public boolean isPeerRead() {
        return peerRead;
    }
}
