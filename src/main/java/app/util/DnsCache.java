/*
 * Static shared state of the HTTP DNS client, changed from several threads through volatile fields
 * and copy-on-write lists. refresh turns the configured server addresses and the learnt names into
 * three node lists, which fallbackNode and getCurrent pick from. buildTimedUrl forms the query for
 * a chosen node. evict and resync drop learnt names and statistics. Whole lists are swapped rather
 * than edited, so a reader keeps a consistent snapshot.
 */
package app.util;

import android.text.TextUtils;

import app.dns.DnsRecord2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the HTTP DNS client: its resolver nodes, the names it learnt from them, and per-node
 * statistics (latency "c", server errors "se", network errors "ne") keyed by server_host_type_kind.
 */
public final class DnsCache {
    /** Whether the last request to a node failed. */
    public static final AtomicBoolean requestFailed = new AtomicBoolean(false);
    /**
     * Keys come from key(); the "c" entry holds a Number that averageLatency reads.
     */
    public static final ConcurrentHashMap<String, Object> stats = new ConcurrentHashMap<>();

    /** Node addresses given by configuration. */
    public static volatile String[] servers = new String[0];
    /**
     * Rebuilt by refresh and replaced whole, so a loop over the old list finishes unaffected.
     */
    public static volatile CopyOnWriteArrayList<DnsRecord2> ipv4Nodes = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<DnsRecord2> ipv6Nodes = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<DnsRecord2> hostNodes = new CopyOnWriteArrayList<>();

    /** Names learnt from a node's answer, by kind, and the ones configured besides them. */
    public static volatile boolean enabled = true;
    public static volatile CopyOnWriteArrayList<DnsRecord2> records = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<DnsRecord2> ipv4 = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<DnsRecord2> ipv6 = new CopyOnWriteArrayList<>();
    public static volatile CopyOnWriteArrayList<DnsRecord2> hosts = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<DnsRecord2> extraIpv4 = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<DnsRecord2> extraIpv6 = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<DnsRecord2> extraHosts = new CopyOnWriteArrayList<>();

    /** Signature and config version that the nodes last sent, and when the config was synced. */
    public static volatile String signature;
    /**
     * resync copies remoteVersion into localVersion, so the two are equal after a sync.
     */
    public static volatile long remoteVersion;
    public static volatile long localVersion;
    public static volatile long lastSyncTime;

    /** When the node lists were last filled (System.nanoTime), and how long they stay valid. */
    public static volatile long lastUpdatedNanos = System.nanoTime();
    public static volatile int ttlSeconds = 3600;

    private DnsCache() {
    }

    /**
     * Example: server s, host h, type 1 and kind c give "s_h_1_c".
     */
    private static String key(String server, String host, String type, String kind) {
        return server + "_" + host + "_" + type + "_" + kind;
    }

    /** The node to ask in the given round: nodes of every kind in turn. */
    public static DnsRecord2 fallbackNode(int round) {
        // The combined order is IPv4, IPv6, then host nodes; with 2, 1 and 1 nodes, round 5 gives
        // 5 % 4 = 1, the second IPv4 node.
        CopyOnWriteArrayList<DnsRecord2> all = new CopyOnWriteArrayList<>();
        all.addAll(ipv4Nodes);
        all.addAll(ipv6Nodes);
        all.addAll(hostNodes);
        // A negative round returns null, because its remainder would be a negative index.
        if (all.isEmpty() || round < 0) {
            return null;
        }
        return all.get(round % all.size());
    }

    /** The node to ask now: the first one with an address, looked up by kind ("temp_ipv4" ...), or any. */
    public static DnsRecord2 getCurrent(String tempType) {
        // Node lists are searched before learnt names; a null tempType accepts any node.
        for (CopyOnWriteArrayList<DnsRecord2> list : new CopyOnWriteArrayList[]{hostNodes, ipv4Nodes, ipv6Nodes, hosts, ipv4, ipv6}) {
            for (DnsRecord2 node : list) {
                if (node == null || (tempType != null && !TextUtils.equals(tempType, node.tempType))) {
                    continue;
                }
                // Fills missing fields in place on the shared record: address from name, then host
                // from address.
                if (TextUtils.isEmpty(node.address)) {
                    node.address = node.name;
                }
                if (TextUtils.isEmpty(node.host)) {
                    node.host = node.address;
                }
                // A node whose name was empty too is skipped.
                if (!TextUtils.isEmpty(node.address)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** The query address for a node, stamped with the server's time when it gave one. */
    public static String buildTimedUrl(String host, String ip, String type, long serverDate) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return null;
        }
        // The server's time when it gave one (0 means none), else the device clock.
        long seconds = (serverDate > 0 ? serverDate : System.currentTimeMillis()) / 1000L;
        StringBuilder url = new StringBuilder("https://").append(ip).append("/resolve?name=").append(host)
                .append("&type=").append(type).append("&ts=").append(seconds);
        // uid and ak are added only when DnsConfig has them set.
        if (!TextUtils.isEmpty(DnsConfig.accountId)) {
            url.append("&uid=").append(DnsConfig.accountId);
        }
        if (!TextUtils.isEmpty(DnsConfig.appKey)) {
            url.append("&ak=").append(DnsConfig.appKey);
        }
        return url.toString();
    }

    /** The latency last measured for the server, host and type; 0 when none. */
    public static float averageLatency(String server, String host, String type) {
        Object value = stats.get(key(server, host, type, "c"));
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public static void clearStat(String server, String host, String type, String kind) {
        stats.remove(key(server, host, type, kind));
    }

    /** The nodes sent a newer config: drop the learnt names so that they are fetched again. */
    public static void resync() {
        // Taking the remote version as local marks this config as applied; lastSyncTime uses
        // nanoTime, so it compares only with other nanoTime values.
        localVersion = remoteVersion;
        lastSyncTime = System.nanoTime();
        evict();
    }

    /** Whether the node lists are empty or older than their lifetime. */
    public static boolean needsRefresh() {
        boolean empty = ipv4Nodes.isEmpty() && ipv6Nodes.isEmpty() && hostNodes.isEmpty();
        // Whole seconds are compared: with a ttl of 3600, an age of 3600.9 s truncates to 3600 and
        // stays fresh, while 3601 s refreshes.
        return empty || (System.nanoTime() - lastUpdatedNanos) / 1_000_000_000L > ttlSeconds;
    }

    /** Rebuilds the node lists from the configured servers and the learnt names. */
    public static void refresh(boolean force) {
        // force skips the emptiness and age check.
        if (!force && !needsRefresh()) {
            return;
        }
        CopyOnWriteArrayList<DnsRecord2> v4 = new CopyOnWriteArrayList<>();
        // Configured servers become new IPv4 nodes on every rebuild, with host equal to the
        // address and the current lifetime.
        for (String server : servers) {
            if (!TextUtils.isEmpty(server)) {
                DnsRecord2 node = new DnsRecord2();
                node.address = server;
                node.host = server;
                node.tempType = "temp_ipv4";
                node.ttl = ttlSeconds;
                node.timestampNanos = System.nanoTime();
                v4.add(node);
            }
        }
        // Learnt records are reused, not copied: their address is overwritten with the name and
        // their tempType set, so the same objects sit in both lists.
        for (DnsRecord2 learnt : ipv4) {
            if (learnt != null && !TextUtils.isEmpty(learnt.name)) {
                learnt.address = learnt.name;
                learnt.tempType = "temp_ipv4";
                v4.add(learnt);
            }
        }
        CopyOnWriteArrayList<DnsRecord2> v6 = new CopyOnWriteArrayList<>();
        for (DnsRecord2 learnt : ipv6) {
            if (learnt != null && !TextUtils.isEmpty(learnt.name)) {
                learnt.address = learnt.name;
                learnt.tempType = "temp_ipv6";
                v6.add(learnt);
            }
        }
        CopyOnWriteArrayList<DnsRecord2> byHost = new CopyOnWriteArrayList<>();
        for (DnsRecord2 learnt : hosts) {
            if (learnt != null && !TextUtils.isEmpty(learnt.name)) {
                learnt.address = learnt.name;
                learnt.host = learnt.name;
                learnt.tempType = "temp_host";
                byHost.add(learnt);
            }
        }
        // The lists are published only after all three are built, and lastUpdatedNanos restarts
        // their lifetime.
        ipv4Nodes = v4;
        ipv6Nodes = v6;
        hostNodes = byHost;
        lastUpdatedNanos = System.nanoTime();
    }

    /** Forgets the learnt names and statistics. */
    public static void evict() {
        // New lists are assigned rather than cleared, so a refresh iterating the old ones still
        // sees them whole. The node lists are left as they are, and resetting lastUpdatedNanos
        // restarts their age, so learnt nodes remain until the next refresh.
        ipv4 = new CopyOnWriteArrayList<>();
        ipv6 = new CopyOnWriteArrayList<>();
        hosts = new CopyOnWriteArrayList<>();
        stats.clear();
        lastUpdatedNanos = System.nanoTime();
    }
}
