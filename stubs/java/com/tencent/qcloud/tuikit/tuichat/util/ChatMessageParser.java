// Replaces the chat UI kit's message parser: turns an IM message into the bean that the chat list shows.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MergeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.OfficialNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.QuoteMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletEventMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.FaceReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.FileReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.SoundReplyQuoteBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageParser {
    /** Voice, file and sticker messages, shown by their text. */
    public static class ElemMessageBean extends TextMessageBean {
        @Override
        public void onProcessMessage(V2TIMMessage message) {
            String text = getMsgTypeStr(message.getElemType());
            if (com.tencent.qcloud.tuikit.timcommon.telegram.WQMessageSafetyPolicy.isBlocked(message)) {
                text = com.tencent.qcloud.tuicore.ServiceInitializer.getAppContext().getString(com.tencent.qcloud.tuikit.tuichat.R.string.no_support_msg);
            } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && message.getCustomElem() != null
                    && message.getCustomElem().getDescription() != null && !message.getCustomElem().getDescription().isEmpty()) {
                text = message.getCustomElem().getDescription();
            }
            setText(text);
            setExtra(text);
        }

        @Override
        public String onGetDisplayString() {
            return getText();
        }

        @Override
        public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
            V2TIMMessage message = getV2TIMMessage();
            int type = message == null ? 0 : message.getElemType();
            if (type == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) return SoundReplyQuoteBean.class;
            if (type == V2TIMMessage.V2TIM_ELEM_TYPE_FILE) return FileReplyQuoteBean.class;
            if (type == V2TIMMessage.V2TIM_ELEM_TYPE_FACE) return FaceReplyQuoteBean.class;
            return super.getReplyQuoteBeanClass();
        }
    }

    public static List<TUIMessageBean> parseMessageList(List<V2TIMMessage> messages) {
        List<TUIMessageBean> beans = new ArrayList<>();
        if (messages == null) return beans;
        for (V2TIMMessage message : messages) {
            TUIMessageBean bean = parseMessage(message);
            if (bean != null) beans.add(bean);
        }
        return beans;
    }

    public static TUIMessageBean parseMessage(V2TIMMessage message) {
        if (message == null || message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED) return null;
        TUIMessageBean bean = newBean(message);
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        return bean;
    }

    private static TUIMessageBean newBean(V2TIMMessage message) {
        if (message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) return new TipsMessageBean();
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return QuoteMessageBean.replyOf(message) != null ? new QuoteMessageBean() : new TextMessageBean();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return new ImageMessageBean();
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return new VideoMessageBean();
            case V2TIMMessage.V2TIM_ELEM_TYPE_MERGER:
                return new MergeMessageBean();
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                return new TipsMessageBean();
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return customBean(message);
            default:
                return new ElemMessageBean();
        }
    }

    private static TUIMessageBean customBean(V2TIMMessage message) {
        if (WalletEventMessageBean.isWalletEvent(message)) return new WalletEventMessageBean();
        if (NoticeMessageBean.trustedPointer(message) != null) return new NoticeMessageBean();
        byte[] data = message.getCustomElem() == null ? null : message.getCustomElem().getData();
        if (data != null && data.length > 0) {
            try {
                JsonObject json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                String type = json.has("type") ? json.get("type").getAsString() : "";
                if ("16".equals(type)) return new CardMessageBean();
                if ("18".equals(type)) return new ServerUrlMessageBean();
                if (json.has("businessID") && "official_notice".equals(json.get("businessID").getAsString())) {
                    return new OfficialNoticeMessageBean();
                }
            } catch (RuntimeException ignored) {
                // not JSON: shown by its description
            }
        }
        return new ElemMessageBean();
    }

    public static String getMsgTypeStr(int elemType) {
        switch (elemType) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT: return "[Text]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE: return "[Image]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND: return "[Voice]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO: return "[Video]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE: return "[File]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE: return "[Sticker]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_MERGER: return "[Chat history]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM: return "[Custom message]";
            default: return "[Message]";
        }
    }

    public static boolean isFileType(int elemType) {
        return elemType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE;
    }
}
