/*
 * Atomic counters that lookup threads can bump without locks; requestCount is static, so it is one
 * tally shared by all instances rather than kept per key.
 */
package app.dns;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lookup statistics of one server, host and query type; requestCount counts every lookup made.
 */
public class DnsCounters {
    public static final AtomicInteger requestCount = new AtomicInteger();

    public final AtomicInteger successCount = new AtomicInteger();
    public final AtomicInteger emptyCount = new AtomicInteger();
    public final AtomicInteger noNetworkCount = new AtomicInteger();
    public final AtomicInteger hitCount = new AtomicInteger();
    public final AtomicInteger errorResponses = new AtomicInteger();
    public final AtomicInteger networkErrors = new AtomicInteger();
    public final AtomicInteger totalNetworkErrors = new AtomicInteger();
    public final AtomicInteger serverErrors = new AtomicInteger();
    /**
     * volatile so a newly written timestamp is visible to other threads, though it is not updated
     * together with the counters.
     */
    public volatile long latestTimestamp;
}
