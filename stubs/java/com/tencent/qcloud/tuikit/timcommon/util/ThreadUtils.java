// Replaces the chat UI kit's thread helper: work on the main thread.
package com.tencent.qcloud.tuikit.timcommon.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean postOnUiThread(Runnable runnable) {
        return mainHandler.post(runnable);
    }

    public static boolean postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isOnMainThread()) runnable.run();
        else mainHandler.post(runnable);
    }
}
