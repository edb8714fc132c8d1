/*
 * Part of the server replacement (ApiServer): verification codes. A code is "sent" by printing it on the server's
 * console, and is good once, for five minutes, for the destination and purpose it was sent for.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Codes {
    public enum Check { OK, WRONG, EXPIRED, USED }

    static final long LIFETIME_MS = 5 * 60_000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, long[]> SENT = new HashMap<>(); // key -> {code, sentAt, used}

    private Codes() {
    }

    /** Makes a six-digit code for the destination (phone or e-mail) and purpose, and prints it. */
    public static synchronized String send(String destination, String purpose) {
        int code = 100000 + RANDOM.nextInt(900000);
        SENT.put(destination + "|" + purpose, new long[] {code, System.currentTimeMillis(), 0});
        ApiServer.console("code for " + destination + " (" + purpose + "): " + code);
        return String.valueOf(code);
    }

    /** Checks a code on use; a good code is used up. */
    public static synchronized Check check(String destination, String purpose, String code) {
        long[] sent = SENT.get(destination + "|" + purpose);
        if (sent == null || code == null || !code.trim().equals(String.valueOf(sent[0]))) return Check.WRONG;
        if (sent[2] != 0) return Check.USED;
        if (System.currentTimeMillis() - sent[1] > LIFETIME_MS) return Check.EXPIRED;
        sent[2] = 1;
        return Check.OK;
    }

    /** For tests, as a user reads the console: the last code sent to the destination, or null. */
    public static synchronized String last(String destination) {
        long[] latest = null;
        for (Map.Entry<String, long[]> e : SENT.entrySet()) {
            if (e.getKey().startsWith(destination + "|") && (latest == null || e.getValue()[1] >= latest[1])) {
                latest = e.getValue();
            }
        }
        return latest == null ? null : String.valueOf(latest[0]);
    }
}
