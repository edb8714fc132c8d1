// Replaces the IM SDK (com.tencent.imsdk): the lookup result of one group; code 0 means found.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupInfoResult implements Serializable {
    int resultCode;
    String resultMessage;
    V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(int resultCode, String resultMessage, V2TIMGroupInfo groupInfo) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.groupInfo = groupInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
