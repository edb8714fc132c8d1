// Stand-in for the Meizu push SDK's logger (com.meizu.cloud.a, obfuscated name a): writes to the platform log.
package com.meizu.cloud.a;

import android.util.Log;

public final class a_2 {
    private a_2() {}

    public static void c(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
