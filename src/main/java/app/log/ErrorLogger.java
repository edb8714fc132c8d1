/*
 * Writes at warning level under one fixed tag; String.valueOf prints a null message as the text
 * null.
 */
package app.log;

import android.util.Log;

/**
 * Warnings of the update check.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void warn(String message) {
        Log.w("ErrorLogger", String.valueOf(message));
    }
}
