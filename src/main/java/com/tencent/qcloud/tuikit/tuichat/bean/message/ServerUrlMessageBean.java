/*
 * Parses a custom message's JSON data into a ServerUrlMessage and exposes its server name, type
 * and URL. Each getter returns an empty string when the message or its field is null, so callers
 * never receive null from them. onProcessMessage also stores the server name, or the
 * unsupported-message text, as the extra.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ServerUrlReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class ServerUrlMessageBean extends TUIMessageBean {
    private ServerUrlMessage serviceUrlMessage;

    /**
     * Null-safe, and the same rule holds for getType and getUrl.
     */
    public String getName() {
        return (this.serviceUrlMessage == null || this.serviceUrlMessage.serverName == null) ? "" : this.serviceUrlMessage.serverName;
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return ServerUrlReplyQuoteBean.class;
    }

    public String getType() {
        return (this.serviceUrlMessage == null || this.serviceUrlMessage.type == null) ? "" : this.serviceUrlMessage.type;
    }

    public String getUrl() {
        return (this.serviceUrlMessage == null || this.serviceUrlMessage.serverUrl == null) ? "" : this.serviceUrlMessage.serverUrl;
    }

    @Override
    public String onGetDisplayString() {
        return "[\u670d\u52a1\u5668\u7ebf\u8def]";
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        byte[] data;
        if (v2TIMMessage.getCustomElem() == null) {
            data = null;
        } else {
            data = v2TIMMessage.getCustomElem().getData();
        }
        // A missing element or missing data becomes an empty string, which skips parsing, so the
        // fallback extra is used.
        String str = data == null ? "" : new String(data);
        if (!TextUtils.isEmpty(str)) {
            try {
                // A parse error is only logged, leaving serviceUrlMessage as it was, which is null
                // on the first call.
                this.serviceUrlMessage = new Gson().fromJson(str, ServerUrlMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("ServerUrlMessage", "exception e = " + e);
            }
        }
        if (this.serviceUrlMessage != null) {
            // Unlike getName, this may store null when the JSON has no serverName.
            setExtra(this.serviceUrlMessage.serverName);
        } else {
            setExtra(ServiceInitializer.getAppContext().getString(R.string.no_support_msg));
        }
    }
}
