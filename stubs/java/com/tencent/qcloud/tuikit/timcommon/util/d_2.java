// Replaces the chat UI kit's login event receiver of the login restore: after a login the restore goes on (kind 1),
// after a logout it stops (kind 2).
package com.tencent.qcloud.tuikit.timcommon.util;

import android.os.Handler;
import android.os.Looper;

import app.ui2.SessionRestorer;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.Map;

public final class d_2 implements ITUINotification {
    private static final Handler main = new Handler(Looper.getMainLooper());
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onNotifyEvent(String key, String subKey, Map param) {
        main.post(() -> {
            if (kind == 1) SessionRestorer.retryUserInfo();
            else SessionRestorer.nextAttempt();
        });
    }
}
