/*
 * Wraps an entry with a volatile last-read time, so touches from any thread are seen; the time
 * starts at creation.
 */
package cache;

import model.DnsEntry;

/**
 * A cached entry with the time it was last read.
 */
public class DnsCacheEntry {
    public final DnsEntry entry;
    public volatile long lastAccessNanos;

    public DnsCacheEntry(DnsEntry entry) {
        this.entry = entry;
        this.lastAccessNanos = System.nanoTime();
    }
}
