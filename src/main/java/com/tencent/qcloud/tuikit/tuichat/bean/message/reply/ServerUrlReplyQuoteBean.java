/*
 * Gives a quoted server-URL message a fixed placeholder text; for any other original message the
 * inherited text is left untouched.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;

public class ServerUrlReplyQuoteBean extends TextReplyQuoteBean {

    @Override
    public void onProcessReplyQuoteBean(TUIMessageBean originMsg) {
        if (originMsg instanceof ServerUrlMessageBean) {
            setText("[服务器线路]");
        }
    }
}
