// Replaces the chat UI kit's quote data of a voice message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public class SoundReplyQuoteBean extends TUIReplyQuoteBean {
    private int during;

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {
        V2TIMMessage message = messageBean.getV2TIMMessage();
        if (message != null && message.getSoundElem() != null) during = message.getSoundElem().getDuration();
    }

    /** Length in seconds. */
    public int getDuring() { return during; }
}
