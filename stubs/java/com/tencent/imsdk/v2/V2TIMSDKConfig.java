// Replaces the IM SDK (com.tencent.imsdk): options of initSDK.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
