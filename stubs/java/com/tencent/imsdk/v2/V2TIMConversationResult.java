// Replaces the IM SDK (com.tencent.imsdk): one page of the conversation list.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

public class V2TIMConversationResult implements Serializable {
    long nextSeq;
    boolean finished;
    List<V2TIMConversation> conversationList;

    public long getNextSeq() {
        return nextSeq;
    }

    public boolean isFinished() {
        return finished;
    }

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
