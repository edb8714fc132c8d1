/*
 * Reports whether a message should be withheld from display, where file elements are the only
 * blocked type and a null message counts as not blocked.
 */
package com.tencent.qcloud.tuikit.timcommon.telegram;

import com.tencent.imsdk.v2.V2TIMMessage;

/** Presentation-side guard for blocked message element types. */
public final class WQMessageSafetyPolicy {

    private WQMessageSafetyPolicy() {
    }

    public static boolean isBlocked(final V2TIMMessage message) {
        return message != null && isBlockedType(message.getElemType());
    }

    public static boolean isBlockedType(final int elemType) {
        return elemType == V2TIMMessage.V2TIM_ELEM_TYPE_FILE;
    }
}
