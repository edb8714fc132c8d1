/*
 * A singleton that keeps each report as one formatted line and, on flush, writes them all at
 * warning level and then empties the list. Both methods are synchronized, so a report made during
 * a flush is not lost and cannot break the loop.
 */
package app.loginhelper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the one-tap login's error reports and writes them to the log when flushed.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private final List<String> pending = new ArrayList<>();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String kind, String type, int code, String api, String message, String request, String response) {
        pending.add(kind + " " + type + " code=" + code + " api=" + api + " msg=" + message + " request=" + request
                + " response=" + response);
    }

    public synchronized void flush() {
        for (String report : pending) {
            Log.w("QuickLogin", report);
        }
        pending.clear();
    }
}
