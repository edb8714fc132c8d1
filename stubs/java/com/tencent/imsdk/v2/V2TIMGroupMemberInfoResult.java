// Replaces the IM SDK (com.tencent.imsdk): one page of a group's member list.
package com.tencent.imsdk.v2;

import java.io.Serializable;
import java.util.List;

public class V2TIMGroupMemberInfoResult implements Serializable {
    long nextSeq;
    List<V2TIMGroupMemberFullInfo> memberInfoList;

    /** 0 when this page is the last one. */
    public long getNextSeq() {
        return nextSeq;
    }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
