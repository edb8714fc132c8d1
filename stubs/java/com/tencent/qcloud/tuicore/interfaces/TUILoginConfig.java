// Replaces the chat UI kit's login options.
package com.tencent.qcloud.tuicore.interfaces;

public class TUILoginConfig {
    private int logLevel = 3;

    public int getLogLevel() { return logLevel; }
    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
}
