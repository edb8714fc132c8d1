/*
 * Works as an RxJava consumer that is built for one of two roles by its case index. Index 0 treats
 * the emitted value as a response and logs its expiry data on the group fragment, and any other
 * index treats it as a Throwable and reports a business error.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import com.chen.apilibrary.bean.BaseResponseData;

import io.reactivex.functions.Consumer;

public final class GroupChatResultConsumer implements Consumer {
    public final int caseIndex;
    public final TUIGroupChatFragment fragment;

    public GroupChatResultConsumer(TUIGroupChatFragment chatFragment, int n) {
        this.caseIndex = n;
        this.fragment = chatFragment;
    }

    @Override
    public final void accept(Object object) throws Exception {
        switch (this.caseIndex) {
            default: {
                this.fragment.onBusinessError((Throwable)object);
                return;
            }
            // Case 0 falls out of the switch to the response-logging call below.
            case 0: 
        }
        this.fragment.logExpiryResponse((BaseResponseData)object);
    }
}
