/*
 * Routes a notification by a type fixed at construction: type 0 hands the event and all its
 * arguments to CustomInfoUtil.SDK_LIFECYCLE, while every other type ignores the arguments and
 * posts a MiscTask to SessionRestorer.mainHandler.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import app.callbacks.MiscTask;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

import app.ui2.SessionRestorer;

public final class TUINotificationAdapter implements ITUINotification {
    public final int eventType;

    public TUINotificationAdapter(int i) {
        this.eventType = i;
    }

    @Override
    public final void onNotifyEvent(String key, String subKey, Map param) {
        switch (this.eventType) {
            case 0:
                CustomInfoUtil.SDK_LIFECYCLE.onNotifyEvent(key, subKey, param);
                return;
            case 1:
                // Posting queues the task on the handler's looper instead of running it inside
                // this callback.
                SessionRestorer.mainHandler.post(new MiscTask(10));
                return;
            default:
                SessionRestorer.mainHandler.post(new MiscTask(11));
                return;
        }
    }
}
