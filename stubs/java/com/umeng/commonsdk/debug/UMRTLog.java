// Stand-in for the Umeng SDK's runtime log (com.umeng.commonsdk.debug): writes to the platform log.
package com.umeng.commonsdk.debug;

import android.util.Log;

public final class UMRTLog {
    private UMRTLog() {}

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
