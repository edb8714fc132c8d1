package app.route;

import com.tencent.imsdk.common.IMLog;

/**
 * Tags are prefixed, so tag "Route" is logged as "TUIKitDemo-Route".
 */
public abstract class DemoLog extends IMLog {
    public static void d(String log, String info) {
        IMLog.d("TUIKitDemo-".concat(log), info);
    }

    public static void i(String log, String info) {
        IMLog.i("TUIKitDemo-".concat(log), info);
    }

    public static void e(String log, String info) {
        IMLog.e("TUIKitDemo-".concat(log), info);
    }
}
