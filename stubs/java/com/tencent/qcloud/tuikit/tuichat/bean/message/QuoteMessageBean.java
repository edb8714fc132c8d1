// Replaces the chat UI kit's reply message bean: a text that quotes an earlier message of the chat.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;

public class QuoteMessageBean extends TextMessageBean {
    private TextMessageBean contentMessageBean;
    private TUIMessageBean originMessageBean;
    private TUIReplyQuoteBean replyQuoteBean;
    private String originMsgId;
    private String originMsgAbstract;
    private String originMsgSender;
    private int originMsgType;

    /** The reply facts that a message carries in its cloud custom data, or null when it is no reply. */
    public static JsonObject replyOf(V2TIMMessage message) {
        String data = message == null ? null : message.getCloudCustomData();
        if (data == null || data.isEmpty()) return null;
        try {
            JsonObject root = JsonParser.parseString(data).getAsJsonObject();
            return root.has("messageReply") ? root.getAsJsonObject("messageReply") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        super.onProcessMessage(message);
        contentMessageBean = new TextMessageBean();
        contentMessageBean.setCommonAttribute(message);
        contentMessageBean.onProcessMessage(message);
        JsonObject reply = replyOf(message);
        if (reply != null) {
            originMsgId = reply.has("messageID") ? reply.get("messageID").getAsString() : null;
            originMsgAbstract = reply.has("messageAbstract") ? reply.get("messageAbstract").getAsString() : "";
            originMsgSender = reply.has("messageSender") ? reply.get("messageSender").getAsString() : "";
            originMsgType = reply.has("messageType") ? reply.get("messageType").getAsInt() : 0;
        }
        TextReplyQuoteBean fallback = new TextReplyQuoteBean();
        fallback.setText(originMsgAbstract);
        fallback.setDefaultAbstract(originMsgAbstract);
        fallback.setMessageType(originMsgType);
        replyQuoteBean = fallback;
    }

    /** Links the quoted message once it is found, and builds its quote view data. */
    public void setOriginMessageBean(TUIMessageBean origin) {
        this.originMessageBean = origin;
        if (origin == null || origin.getReplyQuoteBeanClass() == null) return;
        try {
            TUIReplyQuoteBean bean = origin.getReplyQuoteBeanClass().getDeclaredConstructor().newInstance();
            bean.setMessageBean(origin);
            replyQuoteBean = bean;
        } catch (ReflectiveOperationException ignored) {
        }
    }

    public TextMessageBean getContentMessageBean() { return contentMessageBean; }
    public TUIMessageBean getOriginMessageBean() { return originMessageBean; }
    public TUIReplyQuoteBean getReplyQuoteBean() { return replyQuoteBean; }
    public String getOriginMsgId() { return originMsgId; }
    public String getOriginMsgAbstract() { return originMsgAbstract; }
    public String getOriginMsgSender() { return originMsgSender; }
    public int getOriginMsgType() { return originMsgType; }
}
