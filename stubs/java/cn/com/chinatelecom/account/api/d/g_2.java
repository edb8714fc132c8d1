// Stand-in for the carrier (China Telecom) one-tap login SDK's settings (cn.com.chinatelecom.account.api.d,
// obfuscated name g).
package cn.com.chinatelecom.account.api.d;

import android.content.Context;

public final class g_2 {
    /** A host address configured in place of the lookup; none here. */
    private static volatile String fixedAddress;

    private g_2() {}

    public static String a() {
        return fixedAddress;
    }

    /** The network type for the trace. */
    public static String f(Context context) {
        return d_2.b(context);
    }
}
