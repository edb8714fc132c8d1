// Stand-in for the Umeng crash SDK's callback (com.umeng.umcrash): gives extra text for a crash report.
package com.umeng.umcrash;

public interface UMCrashCallback {
    String onCallback();
}
