// Replaces the chat UI kit's result handling of the screens that a chat page starts (pickers of the input).
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import androidx.activity.result.ActivityResult;

import com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input.InputView;

public class TUIBaseChatFragmentResultHandler {
    private final TUIBaseChatFragment fragment;

    public TUIBaseChatFragmentResultHandler(TUIBaseChatFragment fragment) {
        this.fragment = fragment;
    }

    private InputView input() {
        return fragment.getChatView() == null ? null : fragment.getChatView().getInputLayout();
    }

    /** A picked picture: sent as an image. */
    public static void handlePrimaryResult(TUIBaseChatFragmentResultHandler handler, ActivityResult result) {
        if (handler.input() != null) InputView.handleActivityResult(handler.input(), result);
    }

    /** A picked file: sent as a file. */
    public static void handleSecondaryResult(TUIBaseChatFragmentResultHandler handler, ActivityResult result) {
        if (handler.input() != null) InputView.handleAlternateActivityResult(handler.input(), result);
    }

    /** Any other result: the message list is reloaded. */
    public static void handleFallbackResult(TUIBaseChatFragmentResultHandler handler, ActivityResult result) {
        if (handler.fragment.getPresenter() != null) handler.fragment.getPresenter().loadMessage();
    }
}
