// Replaces the IM SDK (com.tencent.imsdk): how the user receives one peer's messages.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMReceiveMessageOptInfo implements Serializable {
    String userID;
    int c2CReceiveMessageOpt;

    V2TIMReceiveMessageOptInfo(String userID, int opt) {
        this.userID = userID;
        this.c2CReceiveMessageOpt = opt;
    }

    public String getUserID() {
        return userID;
    }

    /** V2TIMMessage.V2TIM_RECEIVE_MESSAGE, V2TIM_NOT_RECEIVE_MESSAGE or V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE. */
    public int getC2CReceiveMessageOpt() {
        return c2CReceiveMessageOpt;
    }
}
