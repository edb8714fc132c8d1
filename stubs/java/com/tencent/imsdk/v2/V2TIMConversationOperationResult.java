// Replaces the IM SDK (com.tencent.imsdk): the result of a conversation operation for one conversation.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMConversationOperationResult implements Serializable {
    String conversationID;
    int resultCode;
    String resultInfo;

    V2TIMConversationOperationResult(String conversationID, int resultCode, String resultInfo) {
        this.conversationID = conversationID;
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public String getConversationID() {
        return conversationID;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
