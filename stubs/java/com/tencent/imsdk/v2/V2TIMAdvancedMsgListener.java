// Replaces the IM SDK (com.tencent.imsdk): message events of the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Declares fewer callbacks than the SDK class, which also has onRecvMessageModified.
 */
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    public void onRecvMessageRevoked(String msgID) {
    }

    /** C2C read receipts: the peer read everything up to the receipt's timestamp. */
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
    }

    /** Per-message receipts of messages sent with a read receipt request. */
    public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {
    }
}
