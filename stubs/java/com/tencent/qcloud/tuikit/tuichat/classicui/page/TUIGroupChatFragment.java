// Replaces the chat UI kit's group chat page (classic style); it is the new-style group chat page.
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import com.chen.apilibrary.bean.BaseResponseData;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView;
import com.tencent.qcloud.tuikit.tuichat.util.GroupExpiryCheck;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.Map;

public class TUIGroupChatFragment extends com.tencent.qcloud.tuikit.tuichat.newui.page.TUIGroupChatFragment {
    private static final String TAG = "TUIGroupChatFragment";

    public static void invokeOnAnnouncementChanged(TUIGroupChatFragment fragment, long viewGeneration, ChatView chatView,
                                                   String groupId, int sdkAppId, String userId, String message) {
        fragment.onAnnouncementChanged(viewGeneration, chatView, groupId, sdkAppId, userId, message);
    }

    public static void invokeOnAnnouncementEvent(TUIGroupChatFragment fragment, String groupId, ChatView chatView,
                                                 long viewGeneration, int sdkAppId, String userId, String key,
                                                 String subKey, Map param) {
        fragment.onAnnouncementEvent(groupId, chatView, viewGeneration, sdkAppId, userId, key, subKey, param);
    }

    public static void invokeLogExpiryResponse(TUIGroupChatFragment fragment, BaseResponseData response) {
        TUIChatLog.i(TAG, "group check answered, code " + (response == null ? null : response.getCode()));
    }

    public static void invokeOnFailure(TUIGroupChatFragment fragment, Throwable throwable) {
        TUIChatLog.e(TAG, "group check failed: " + throwable);
    }

    /** Runs the group check again. */
    public static void n(TUIGroupChatFragment fragment, GroupExpiryCheck.Request request) {
        fragment.getCustomInfo();
    }
}
