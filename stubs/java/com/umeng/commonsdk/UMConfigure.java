// Stand-in for the Umeng analytics SDK's setup (com.umeng.commonsdk): the served versions lack the collection switches
// the app calls, and nothing is reported anywhere; it keeps the settings it is given.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static volatile boolean isInit;
    public static volatile boolean logEnabled;
    public static volatile boolean policyGranted;
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile int deviceType;
    public static volatile boolean imeiCollection = true;
    public static volatile boolean imsiCollection = true;
    public static volatile boolean iccidCollection = true;
    public static volatile boolean wifiMacCollection = true;
    public static volatile boolean aplCollection = true;

    private UMConfigure() {}

    /**
     * Only stores the flag; in the Umeng SDK it turns the SDK's own log output on or off.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void enableImeiCollection(boolean enabled) {
        imeiCollection = enabled;
    }

    public static void enableImsiCollection(boolean enabled) {
        imsiCollection = enabled;
    }

    public static void enableIccidCollection(boolean enabled) {
        iccidCollection = enabled;
    }

    public static void enableWiFiMacCollection(boolean enabled) {
        wifiMacCollection = enabled;
    }

    public static void enableAplCollection(boolean enabled) {
        aplCollection = enabled;
    }

    /** Marks the SDK as set up; it starts no reporting. */
    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        // Context and pushSecret are ignored; the Umeng SDK hands pushSecret on to its push
        // service.
        appKey = key;
        channel = channelName;
        deviceType = type;
        isInit = true;
    }

    public static boolean getInitStatus() {
        return isInit;
    }
}
