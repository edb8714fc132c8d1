/*
 * Turns a custom message whose data is a JSON card into a CardMessage. onProcessMessage parses the
 * payload and stores the card's name, or a fallback, as the extra. The getters then read the
 * parsed card, and when it is missing they fall back to that extra or to an empty string.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CardReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CardMessageBean extends TUIMessageBean {
    private CardMessage cardMessage;

    /**
     * With no parsed card, the extra holds the unsupported-message text, so that text is returned
     * here as the head URL.
     */
    public String getHeadUrl() {
        if (cardMessage != null) {
            return cardMessage.headUrl;
        }
        return getExtra();
    }

    public String getName() {
        if (cardMessage != null) {
            return cardMessage.name;
        }
        return getExtra();
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return CardReplyQuoteBean.class;
    }

    /**
     * Unlike the head URL and the name, the ID getters return an empty string without a card and
     * never the extra.
     */
    public String getUniqueId() {
        if (cardMessage != null) {
            return cardMessage.uniqueId;
        }
        return "";
    }

    @Override
    public String getUserId() {
        if (cardMessage != null) {
            return cardMessage.userId;
        }
        return "";
    }

    @Override
    public String onGetDisplayString() {
        // A fixed bracketed label, whatever the card holds.
        return "[\u540d\u7247\u6d88\u606f]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        byte[] data;
        if (v2TIMMessage.getCustomElem() == null) {
            data = null;
        } else {
            data = v2TIMMessage.getCustomElem().getData();
        }
        // Decodes with the platform default charset, and a missing custom element yields an empty
        // string.
        String str = data == null ? "" : new String(data);
        if (!TextUtils.isEmpty(str)) {
            try {
                // On bad JSON the error is only logged, and cardMessage keeps its earlier value,
                // which is null on the first call.
                this.cardMessage = new Gson().fromJson(str, CardMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CardMessage", "exception e = " + e);
            }
        }
        if (this.cardMessage != null) {
            // The extra may end up null if the JSON has no name field.
            setExtra(this.cardMessage.name);
        } else {
            setExtra(ServiceInitializer.getAppContext().getString(R.string.no_support_msg));
        }
    }
}
