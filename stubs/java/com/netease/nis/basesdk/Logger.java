// Stand-in for the captcha/one-tap SDKs' shared logger (com.netease.nis.basesdk): writes to the platform log.
package com.netease.nis.basesdk;

import android.util.Log;

/**
 * Writes each message to the platform log; calls without a tag use NISLogger.
 */
public final class Logger {
    private static final String TAG = "NISLogger";

    private Logger() {}

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
