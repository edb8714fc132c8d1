/*
 * Writes a warning to the log for each node answer that has a response and a status other than
 * 200, adding the body when there is one.
 */
package app.util;

import android.util.Log;

import app.dns.DnsResponse;

/**
 * Logs the status of each node response that is not a success.
 */
public final class DnsReporter {

    private DnsReporter() {
    }

    public static void report(DnsResponse response, int status) {
        if (response != null && status != 200) {
            Log.w(DnsConfig.TAG, "node answered " + status + (response.body == null ? "" : ": " + response.body));
        }
    }
}
