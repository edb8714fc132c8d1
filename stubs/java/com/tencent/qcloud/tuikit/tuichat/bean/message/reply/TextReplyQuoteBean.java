// Replaces the chat UI kit's quote data of a text message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public class TextReplyQuoteBean extends TUIReplyQuoteBean {
    private String text;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        text = messageBean.getExtra();
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
