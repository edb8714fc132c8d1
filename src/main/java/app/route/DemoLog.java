/*
 * Static wrappers over IMLog that prefix each tag with "TUIKitDemo-"; logError("Login", x) logs
 * under tag "TUIKitDemo-Login".
 */
package app.route;

import com.tencent.imsdk.common.IMLog;

public abstract class DemoLog extends IMLog {
    public static void logDebug(String log, String info) {
        IMLog.d("TUIKitDemo-".concat(log), info);
    }

    public static void logInfo(String log, String info) {
        IMLog.i("TUIKitDemo-".concat(log), info);
    }

    public static void logError(String log, String info) {
        IMLog.e("TUIKitDemo-".concat(log), info);
    }
}
