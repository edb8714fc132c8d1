// Replaces the chat UI kit's conversation helpers: the list's group name and the summary of a last message.
package com.tencent.qcloud.tuikit.tuiconversation.commonutil;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

public class ConversationUtils {
    public static String getConversationAllGroupName() {
        return "All";
    }

    public static String getMessageSummary(V2TIMMessage message) {
        if (message != null && message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && message.getTextElem() != null
                && message.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            String text = app.util3.AppUtils.decryptText(message.getTextElem().getText());
            return text == null ? "" : text;
        }
        TUIMessageBean bean = ChatMessageParser.parseMessage(message);
        String text = bean == null ? null : bean.onGetDisplayString();
        if (text == null || text.isEmpty()) text = bean == null ? "" : bean.getExtra();
        return text == null ? "" : text;
    }
}
