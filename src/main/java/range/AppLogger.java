/*
 * Writes at error level; String.valueOf turns a null message into "null".
 */
package range;

import android.util.Log;

/**
 * Error log of the hex and crypto helpers.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
