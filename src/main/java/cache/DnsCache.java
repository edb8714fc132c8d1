/*
 * Stores resolved entries in one static concurrent map that all threads share, and wraps each
 * entry in a DnsCacheEntry that records when it was last read.
 */
package cache;

import java.util.concurrent.ConcurrentHashMap;

import model.DnsEntry;

/**
 * Resolved names by key (scope, host and group).
 */
public final class DnsCache {
    public static final ConcurrentHashMap<String, DnsCacheEntry> entries = new ConcurrentHashMap<>();

    private DnsCache() {
    }

    public static void put(String key, DnsEntry entry) {
        // Null keys or entries are ignored, because ConcurrentHashMap rejects nulls.
        if (key != null && entry != null) {
            entries.put(key, new DnsCacheEntry(entry));
        }
    }

    public static DnsEntry get(String key) {
        // Reading does not update the access time; callers use touch for that.
        DnsCacheEntry cached = key == null ? null : entries.get(key);
        return cached == null ? null : cached.entry;
    }

    /** Marks the entry under the key as just read. */
    public static void touch(String key) {
        // The stamp is a nanoTime reading, so it only compares with other nanoTime values.
        DnsCacheEntry cached = key == null ? null : entries.get(key);
        if (cached != null) {
            cached.lastAccessNanos = System.nanoTime();
        }
    }
}
