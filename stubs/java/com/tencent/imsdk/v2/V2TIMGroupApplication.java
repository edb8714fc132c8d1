// Replaces the IM SDK (com.tencent.imsdk): a request to join a group, seen by its owner and admins.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupApplication implements Serializable {
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_UNHANDLED = 0;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_OTHER = 1;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_SELF = 2;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_RESULT_REFUSE = 0;
    public static final int V2TIM_GROUP_APPLICATION_HANDLE_RESULT_AGREE = 1;

    String groupID;
    String fromUser;
    String fromUserNickName;
    String fromUserFaceUrl;
    long addTime;
    String requestMsg;
    String handledBy;
    int handleStatus;
    int handleResult;
    String handledMsg;

    public String getGroupID() {
        return groupID;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public String getFromUserFaceUrl() {
        return fromUserFaceUrl;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public String getHandledMsg() {
        return handledMsg;
    }
}
