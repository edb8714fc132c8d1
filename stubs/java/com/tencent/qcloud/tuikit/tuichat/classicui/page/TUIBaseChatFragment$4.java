// Replaces the chat UI kit's result receiver of a classic chat page's pickers: picture, file, anything else.
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import androidx.activity.result.ActivityResult;

import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIBaseChatFragment;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIBaseChatFragmentResultHandler;

public class TUIBaseChatFragment$4 {
    private final TUIBaseChatFragmentResultHandler handler;

    public TUIBaseChatFragment$4(TUIBaseChatFragment fragment) {
        this.handler = new TUIBaseChatFragmentResultHandler(fragment);
    }

    public static void onFirstLauncherResult(TUIBaseChatFragment$4 receiver, ActivityResult result) {
        TUIBaseChatFragmentResultHandler.handlePrimaryResult(receiver.handler, result);
    }

    public static void onSecondLauncherResult(TUIBaseChatFragment$4 receiver, ActivityResult result) {
        TUIBaseChatFragmentResultHandler.handleSecondaryResult(receiver.handler, result);
    }

    public static void onThirdLauncherResult(TUIBaseChatFragment$4 receiver, ActivityResult result) {
        TUIBaseChatFragmentResultHandler.handleFallbackResult(receiver.handler, result);
    }
}
