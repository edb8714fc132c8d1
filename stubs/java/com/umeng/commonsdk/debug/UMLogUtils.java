// Stand-in for the Umeng SDK's log helpers (com.umeng.commonsdk.debug).
package com.umeng.commonsdk.debug;

public final class UMLogUtils {
    private UMLogUtils() {}

    /** The address as it is written into a log line. */
    public static String makeUrl(String url) {
        return String.valueOf(url);
    }
}
