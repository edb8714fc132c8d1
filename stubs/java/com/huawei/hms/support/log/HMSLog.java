// Stand-in for the Huawei push SDK's logger (com.huawei.hms.support.log): writes to the platform log.
package com.huawei.hms.support.log;

import android.util.Log;

public final class HMSLog {
    private HMSLog() {}

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
