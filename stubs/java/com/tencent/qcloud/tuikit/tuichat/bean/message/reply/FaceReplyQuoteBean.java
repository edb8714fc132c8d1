// Replaces the chat UI kit's quote data of a face message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public class FaceReplyQuoteBean extends TUIReplyQuoteBean {
    private int index;
    private byte[] data = new byte[0];

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        V2TIMMessage message = messageBean.getV2TIMMessage();
        if (message != null && message.getFaceElem() != null) {
            index = message.getFaceElem().getIndex();
            if (message.getFaceElem().getData() != null) data = message.getFaceElem().getData();
        }
    }

    public int getIndex() { return index; }
    public byte[] getData() { return data; }
}
