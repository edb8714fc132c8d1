// Replaces the chat UI kit's reply quote bean: the quoted original of a reply.
package com.tencent.qcloud.tuikit.timcommon.bean;

import java.io.Serializable;

public class TUIReplyQuoteBean implements Serializable {
    protected TUIMessageBean messageBean;
    protected String defaultAbstract;
    protected int messageType;

    public void onProcessReplyQuoteBean(TUIMessageBean messageBean) {}

    public void setMessageBean(TUIMessageBean messageBean) {
        this.messageBean = messageBean;
        if (messageBean != null) {
            messageType = messageBean.getMsgType();
            defaultAbstract = messageBean.onGetDisplayString();
            onProcessReplyQuoteBean(messageBean);
        }
    }

    public TUIMessageBean getMessageBean() { return messageBean; }
    public String getDefaultAbstract() { return defaultAbstract; }
    public void setDefaultAbstract(String text) { this.defaultAbstract = text; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int type) { this.messageType = type; }
}
