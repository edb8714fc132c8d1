// Stand-in for the vivo push SDK's logger (com.vivo.push.util, obfuscated name p): writes to the platform log.
package com.vivo.push.util;

import android.util.Log;

public final class p_2 {
    private p_2() {}

    public static void a(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
