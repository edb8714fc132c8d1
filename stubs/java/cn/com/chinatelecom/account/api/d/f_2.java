// Stand-in for the carrier (China Telecom) one-tap login SDK's per-request trace (cn.com.chinatelecom.account.api.d,
// obfuscated name f): fields of one trace, kept in memory and logged when it ends.
package cn.com.chinatelecom.account.api.d;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class f_2 {
    private static final Map<String, Trace> TRACES = new ConcurrentHashMap<>();

    private f_2() {}

    /** The trace of the given id, made on first use. */
    public static Trace a(String id) {
        return TRACES.computeIfAbsent(String.valueOf(id), k -> new Trace());
    }

    /** Ends the trace of the given id and logs it. */
    public static void b(String id) {
        Trace trace = TRACES.remove(String.valueOf(id));
        if (trace != null) {
            Log.d("CTAccountTrace", trace.toString());
        }
    }

    public static final class Trace {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private synchronized Trace put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Local address. */
    public Trace a(String ip) {
        return put("ip", ip);
    }

    /** Result code. */
    public Trace a(int code) {
        return put("code", code);
    }

    /** Attempt number. */
    public Trace b(int attempt) {
        return put("attempt", attempt);
    }

    /** Network type. */
    public Trace b(String network) {
        return put("network", network);
    }

    /** Step name. */
    public Trace c(String step) {
        return put("step", step);
    }

    /** Result message. */
    public Trace e(String message) {
        return put("message", message);
    }

    /** Error text. */
    public Trace g(String error) {
        return put("error", error);
    }

    @Override
    public synchronized String toString() {
        return fields.toString();
    }
}
}
