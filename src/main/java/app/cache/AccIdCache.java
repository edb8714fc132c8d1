/*
 * Static state shared across the process. putAccId fills accIdMap and putTimes together under the
 * same key, and isExpired reads only the time, so an entry counts as fresh for ten minutes after
 * it was put. isGroupBlocked reads a group's refusal time from groupFailTimes. The maps lock
 * nothing, and the two writes in putAccId are separate steps rather than one.
 */
package app.cache;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the local AES key for stored text, and the lookups of a user's account id by app id
 * (successes and "fail_" messages alike), each kept for a limited time.
 */
public final class AccIdCache {
    /** How long a looked-up account id (or its failure message) is reused. */
    public static final long ENTRY_TTL_MILLIS = 10 * 60 * 1000L;
    /** How long a group stays blocked after the server refused an id lookup in it. */
    public static final long GROUP_BLOCK_MILLIS = 10 * 60 * 1000L;

    /** Key for the AES text encryption; set once at start-up. */
    public static volatile String value = "";

    public static final Map<String, String> accIdMap = new ConcurrentHashMap<>();
    public static final Map<String, Long> putTimes = new ConcurrentHashMap<>();
    public static final Map<String, Long> groupFailTimes = new ConcurrentHashMap<>();

    private AccIdCache() {
    }

    public static void putAccId(String userAppId, String accId) {
        // ConcurrentHashMap rejects null keys and values, so null input is ignored rather than
        // thrown.
        if (userAppId == null || accId == null) {
            return;
        }
        // The id is stored before its time, so a concurrent reader may briefly see the new id with
        // the old time.
        accIdMap.put(userAppId, accId);
        putTimes.put(userAppId, System.currentTimeMillis());
    }

    /** True when nothing is cached for the id or the cached entry is older than the TTL. */
    public static boolean isExpired(String userAppId) {
        // A null id counts as never cached, so it is expired.
        Long time = userAppId == null ? null : putTimes.get(userAppId);
        // The comparison is strictly greater: an entry put at t is still fresh at exactly t +
        // 600000 and expires one millisecond later.
        return time == null || System.currentTimeMillis() - time > ENTRY_TTL_MILLIS;
    }

    public static boolean isGroupBlocked(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        Long time = groupFailTimes.get(groupId);
        // The comparison is strictly less: a group refused at t is blocked until t + 599999 and
        // open again at exactly t + 600000.
        return time != null && System.currentTimeMillis() - time < GROUP_BLOCK_MILLIS;
    }
}
