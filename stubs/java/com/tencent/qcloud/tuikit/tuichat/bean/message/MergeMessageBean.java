// Replaces the chat UI kit's merged-forward message bean: a title and the abstracts of the forwarded messages.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.MergeReplyQuoteBean;

import java.util.ArrayList;
import java.util.List;

public class MergeMessageBean extends TextMessageBean {
    private String title;
    private List<String> abstractList = new ArrayList<>();

    @Override
    public void onProcessMessage(V2TIMMessage message) {
        V2TIMMergerElem elem = message.getMergerElem();
        if (elem != null) {
            title = elem.getTitle();
            if (elem.getAbstractList() != null) abstractList = new ArrayList<>(elem.getAbstractList());
        }
        StringBuilder text = new StringBuilder(title == null ? "[Chat history]" : title);
        for (String line : abstractList) text.append('\n').append(line);
        setText(text.toString());
        setExtra(onGetDisplayString());
    }

    @Override
    public String onGetDisplayString() {
        return "[Chat history]";
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return MergeReplyQuoteBean.class;
    }

    public String getTitle() { return title; }
    public List<String> getAbstractList() { return abstractList; }

    public V2TIMMergerElem getMergerElem() {
        return getV2TIMMessage() == null ? null : getV2TIMMessage().getMergerElem();
    }
}
