// Replaces the chat UI kit's quote data of a file message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public class FileReplyQuoteBean extends TUIReplyQuoteBean {
    private String fileName;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        V2TIMMessage message = messageBean.getV2TIMMessage();
        if (message != null && message.getFileElem() != null) fileName = message.getFileElem().getFileName();
    }

    public String getFileName() { return fileName; }
}
