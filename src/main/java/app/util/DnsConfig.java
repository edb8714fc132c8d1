/*
 * resolve is the entry point. It tries the cache through cacheOps, then lookup, which asks
 * HttpDnsResolver, falls back to LocalDnsResolver and stores the answer, then optionally an
 * expired cache entry. prefetch runs lookup on one background thread. getCounters and
 * reportFailure keep per-key tallies, and AddressList turns addresses into strings. The instance
 * is a lazily made singleton shared by all callers.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.dns.DnsAnswer;
import app.dns.DnsCounters;
import app.dns.HttpDnsResolver;
import app.dns.LocalDnsResolver;

import common.CommonUtils;

import dnsrecord.DnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.DnsAddress;
import model.DnsEntry;

/**
 * Settings and entry point of the HTTP DNS client. A lookup reads the cache, then asks a resolver
 * node when one is known, then the system resolver; every answer is cached for its lifetime.
 */
public final class DnsConfig {
    public static final String TAG = "HttpDns";
    public static String tag = "httpdns";
    public static String configTag = "httpdns-config";
    /** Scope of the statistics and of the cache keys. */
    public static String statsKey = "default";

    public static volatile Context appContext;
    public static volatile String accountId;
    public static volatile String appKey;
    public static volatile String secretKey;

    public static int connectTimeoutSeconds = 5;
    /** Bounds of a record lifetime in seconds, and the lifetime of an answer without records. */
    public static int maxTtl = 3600;
    public static int minTtl = 60;
    public static int negativeTtl = 30;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DnsConfig instance;
    private static final ConcurrentHashMap<String, DnsCounters> COUNTERS = new ConcurrentHashMap<>();
    /**
     * One daemon thread: prefetches run one at a time, in order, and never keep the process alive.
     */
    private static final ExecutorService PREFETCH = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "httpdns-prefetch");
        thread.setDaemon(true);
        return thread;
    });

    /** Turns cached addresses into the text form that callers connect to. */
    public final AddressList chatServiceApi = new AddressList();
    /** The cache operations (store an answer, read an entry, count a hit). */
    private final android.support.v4.media.c_2 cacheOps = new android.support.v4.media.c_2(this, 0);
    /** Failures reported by callers, by kind_host_type. */
    public final ConcurrentHashMap<String, Integer> failures = new ConcurrentHashMap<>();

    private DnsConfig() {
    }

    public static DnsConfig getInstance() {
        if (instance == null) {
            synchronized (DnsConfig.class) {
                if (instance == null) {
                    instance = new DnsConfig();
                }
            }
        }
        return instance;
    }

    /** Statistics of one scope, host and query type. */
    public static DnsCounters getCounters(String scope, String host, String type) {
        // computeIfAbsent creates one counters object per scope_host_type key, even under
        // concurrent calls.
        return COUNTERS.computeIfAbsent(scope + "_" + host + "_" + type, key -> new DnsCounters());
    }

    /** Looks the host up again in the background, bypassing the cache. */
    public static void prefetch(int mode, String host, String type) {
        // An empty host or type queues nothing.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(type)) {
            return;
        }
        // Runs lookup directly, so it skips the cache read but still stores the new answer.
        PREFETCH.execute(() -> getInstance().lookup(host, type));
    }

    /**
     * The addresses of the host for the query type ("1" A, "28" AAAA). With useCache the cache is
     * read first; allowExpired also accepts an expired entry. Null when nothing is known.
     */
    public DnsResult resolve(String host, String type, boolean useCache, boolean allowExpired) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (useCache) {
            // A cached entry with addresses is counted as a hit and returned as a new list.
            DnsEntry cached = cacheOps.lookupCached(statsKey, host, type, allowExpired);
            if (hasAddresses(cached)) {
                cacheOps.recordHit(cached);
                return new DnsResult(host, new ArrayList<>(cached.addresses));
            }
        }
        // Reached when useCache is false or the cache had no addresses.
        DnsEntry entry = lookup(host, type);
        if (hasAddresses(entry)) {
            return new DnsResult(host, new ArrayList<>(entry.addresses));
        }
        // Lets an expired entry answer when both resolvers gave nothing.
        if (allowExpired) {
            DnsEntry stale = cacheOps.lookupCached(statsKey, host, type, true);
            if (hasAddresses(stale)) {
                return new DnsResult(host, new ArrayList<>(stale.addresses));
            }
        }
        return null;
    }

    /** Records that a caller found no address: kind 2 is a lookup that gave nothing. */
    public void reportFailure(int kind, String host, String type) {
        // Counts per kind_host_type; a second report of kind 2 for host h and type 1 leaves 2
        // under "2_h_1".
        failures.merge(kind + "_" + host + "_" + type, 1, Integer::sum);
        Log.w(TAG, "no address for " + host + " (type " + type + ", kind " + kind + ")");
    }

    private DnsEntry lookup(String host, String type) {
        // The system resolver is tried only when the HTTP answer is null or has no records.
        DnsAnswer answer = HttpDnsResolver.getInstance().resolve(host, type);
        if (answer == null || answer.records == null || answer.records.length == 0) {
            answer = new LocalDnsResolver().resolve(host, type);
        }
        // Null from both resolvers means nothing is cached; a non-null answer without records is
        // still passed to the cache.
        if (answer == null) {
            return null;
        }
        // Tags the answer with the statsKey, type and host that resolve later passes to
        // lookupCached.
        answer.scope = statsKey;
        answer.group = type;
        answer.host = host;
        return cacheOps.cacheAnswer(answer);
    }

    private static boolean hasAddresses(DnsEntry entry) {
        return entry != null && entry.addresses != null && !entry.addresses.isEmpty();
    }

    /** Addresses in the form that sockets take. */
    public static final class AddressList {
        public String[] toIpArray(List<DnsAddress> addresses) {
            // Null in gives null out; null entries and empty IPs are dropped, so the array can be
            // empty.
            if (addresses == null) {
                return null;
            }
            List<String> ips = new ArrayList<>();
            for (DnsAddress address : addresses) {
                if (address != null && !TextUtils.isEmpty(address.ip)) {
                    ips.add(address.ip);
                }
            }
            return ips.toArray(new String[0]);
        }
    }
}
