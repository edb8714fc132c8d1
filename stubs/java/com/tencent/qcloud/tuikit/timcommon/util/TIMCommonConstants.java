// Replaces the chat UI kit's common constants: which accounts are the platform's own.
package com.tencent.qcloud.tuikit.timcommon.util;

public class TIMCommonConstants {
    /** The platform's official service account, whose chat the contact list opens. */
    public static final String PLATFORM_OFFICIAL_ID = "10000";

    public static boolean isNoticeAccount(String userId) {
        return NoticeAccounts.isNoticeAccount(userId);
    }

    public static boolean isPlatformOfficial(String userId) {
        return PLATFORM_OFFICIAL_ID.equals(userId);
    }
}
