/*
 * Serves as both the success and the failure callback of an RxJava subscription in
 * TUIGroupChatFragment. Kind 0 treats the emitted value as a BaseResponseData, and any other kind
 * treats it as a Throwable; either way it is forwarded with the stored fragment.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import com.chen.apilibrary.bean.BaseResponseData;

import io.reactivex.functions.Consumer;

public final class GroupChatConsumer
        implements Consumer {

    public final int kind;
    public final TUIGroupChatFragment fragment;

    public GroupChatConsumer(TUIGroupChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void accept(final Object arg) {
        // The cast depends only on kind, so the value must match the type that kind implies.
        switch (this.kind) {
            case 0:
                TUIGroupChatFragment.invokeLogExpiryResponse(fragment, (BaseResponseData) arg);
                break;
            default:
                TUIGroupChatFragment.invokeOnFailure(fragment, (Throwable) arg);
                break;
        }
    }
}
