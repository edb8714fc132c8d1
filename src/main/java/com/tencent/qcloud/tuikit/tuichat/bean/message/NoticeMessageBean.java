/*
 * Builds a notice bean from a message, trusting it only when it is a one-to-one message from the
 * notice account. A plain-text message from that account is kept as-is. Otherwise trustedPointer
 * checks the size limit and schema and extracts a pointer through NoticeCardBridge, and the push
 * summary comes from the element description or the offline push description. The display string
 * prefers the plain text, then a generic label for untrusted input, then the notice label with any
 * summary.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.util.NoticeCardBridge;
import com.tencent.qcloud.tuikit.timcommon.util.TIMCommonConstants;

import java.nio.charset.StandardCharsets;

/**
 * Platform notice card received from the notice account.
 * The trusted source is the platform sender plus the custom extension marker.
 */
public final class NoticeMessageBean extends TUIMessageBean {

    /**
     * This is compared with the custom element's extension, decoded as UTF-8.
     */
    public static final String SCHEMA = "57im.notice.v1";

    private String noticeId;
    private String pushSummary;
    private String plainText;

    // Only one-to-one messages from the notice account, not sent by this user, are trusted.
    private static boolean fromPlatform(V2TIMMessage m) {
        return m != null && !m.isSelf()
                && TextUtils.isEmpty(m.getGroupID())
                && TIMCommonConstants.isNoticeAccount(m.getSender());
    }

    // Non-empty plain text sent by the notice account.
    public static boolean isPlatformText(V2TIMMessage m) {
        return fromPlatform(m)
                && m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT
                && m.getTextElem() != null
                && !TextUtils.isEmpty(m.getTextElem().getText());
    }

    /**
     * @return Notice pointer; null means the message is not a trusted platform notice.
     */
    public static String trustedPointer(V2TIMMessage m) {
        if (!fromPlatform(m)) {
            return null;
        }
        V2TIMCustomElem c = m.getCustomElem();
        // Payloads over 8 KiB (8192 bytes) are rejected before they are decoded.
        if (c == null || c.getData() == null || c.getData().length > 8 * 1024) {
            return null;
        }
        byte[] ext = c.getExtension();
        // A missing or empty extension skips the schema check, so only a non-empty extension that
        // differs from SCHEMA is rejected.
        if (ext != null && ext.length > 0) {
            if (!SCHEMA.equals(new String(ext, StandardCharsets.UTF_8))) {
                return null;
            }
        }
        String body = new String(c.getData(), StandardCharsets.UTF_8);
        return NoticeCardBridge.noticePointer(body);
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getPlainText() {
        return plainText;
    }

    public String getPushSummary() {
        return pushSummary;
    }

    @Override
    public String onGetDisplayString() {
        // The plain text set by onProcessMessage wins over any notice fields.
        if (plainText != null) {
            return plainText;
        }
        if (noticeId == null) {
            // Not a trusted platform notice.
            return "[消息]";
        }
        // For example, summary "abc" gives "[系统通知] abc", and an empty summary gives the label
        // alone.
        return TextUtils.isEmpty(pushSummary) ? "[系统通知]" : "[系统通知] " + pushSummary;
    }

    @Override
    public void onProcessMessage(V2TIMMessage m) {
        if (isPlatformText(m)) {
            plainText = m.getTextElem().getText();
        } else {
            // The pointer may be null, and the summary below is still filled even for an untrusted
            // message.
            noticeId = trustedPointer(m);
            V2TIMCustomElem c = m.getCustomElem();
            String desc = c == null ? null : c.getDescription();
            V2TIMOfflinePushInfo off = m.getOfflinePushInfo();
            // The offline push description is used only when the element description is empty. If
            // both are absent the summary stays null, or empty when the description is empty and
            // no push info exists.
            pushSummary = TextUtils.isEmpty(desc) && off != null ? off.getDesc() : desc;
        }
        // The extra is set only after the fields above, because the display string reads them.
        setExtra(onGetDisplayString());
    }

    public String senderName() {
        return NoticeCardBridge.senderName(getNickName(), getSender());
    }
}
