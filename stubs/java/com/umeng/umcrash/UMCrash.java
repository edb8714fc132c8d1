// Stand-in for the Umeng crash SDK (com.umeng.umcrash): no crash is uploaded; it keeps the callback and version.
package com.umeng.umcrash;

public final class UMCrash {
    public static volatile UMCrashCallback callback;
    public static volatile String appVersion;
    public static volatile String subVersion;
    public static volatile String buildId;

    private UMCrash() {}

    /**
     * Never called here; Umeng's crash SDK calls it for each crash report.
     */
    public static void registerUMCrashCallback(UMCrashCallback crashCallback) {
        callback = crashCallback;
    }

    public static void setAppVersion(String version, String sub, String build) {
        appVersion = version;
        subVersion = sub;
        buildId = build;
    }
}
