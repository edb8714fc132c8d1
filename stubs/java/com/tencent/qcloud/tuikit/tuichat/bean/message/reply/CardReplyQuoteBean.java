// Replaces the chat UI kit's quote data of a business card message.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

public class CardReplyQuoteBean extends TUIReplyQuoteBean {

}
