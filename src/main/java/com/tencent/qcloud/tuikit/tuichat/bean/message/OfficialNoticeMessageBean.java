/*
 * Parses a custom message's JSON data into an OfficialNoticeMessage and stores the notice text as
 * the extra. It falls back to a fixed label when the text is empty, and to the unsupported-message
 * string when parsing gives nothing. Replies quote it through CustomLinkReplyQuoteBean.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomLinkReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class OfficialNoticeMessageBean extends TUIMessageBean {
    private OfficialNoticeMessage officialNoticeMessage;

    public OfficialNoticeMessage getOfficialNoticeMessage() {
        return officialNoticeMessage;
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return CustomLinkReplyQuoteBean.class;
    }

    @Override
    public String onGetDisplayString() {
        return "[\u9891\u9053\u901a\u77e5]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // Decodes the data with the platform default charset.
        String str = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(str)) {
            try {
                // A parse error is only logged, leaving the field as it was.
                this.officialNoticeMessage = new Gson().fromJson(str, OfficialNoticeMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("OfficialNoticeMessage", "exception e = " + e);
            }
        }
        if (this.officialNoticeMessage != null) {
            // The extra falls back to a fixed label when the text is empty, so it is never empty
            // for a parsed notice.
            setExtra(TextUtils.isEmpty(this.officialNoticeMessage.text) ? "\u9891\u9053\u901a\u77e5" : this.officialNoticeMessage.text);
        } else {
            setExtra(ServiceInitializer.getAppContext().getString(R.string.no_support_msg));
        }
    }
}
