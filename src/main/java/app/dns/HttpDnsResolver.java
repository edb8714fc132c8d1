/*
 * A singleton resolver that takes the current node from DnsCache, builds the query URL for it,
 * sends it through the common DnsResolver and parses the body into a DnsAnswer stamped with the
 * host, type, node and counters. Every failure (no node, a non-200 reply, an empty body or any
 * exception or Error) ends in null.
 */
package app.dns;

import android.text.TextUtils;

import app.common.DnsResolver;
import app.util.DnsCache;
import app.util.DnsConfig;

/**
 * Resolves through the current resolver node over HTTP; null when no node is known or it fails.
 */
public final class HttpDnsResolver implements app.resolver.DnsResolver {
    private static final HttpDnsResolver INSTANCE = new HttpDnsResolver();

    public static HttpDnsResolver getInstance() {
        return INSTANCE;
    }

    @Override
    public DnsAnswer resolve(String host, String queryType) {
        DnsRecord2 node = DnsCache.getCurrent(null);
        // Without a host or a node address there is nothing to ask, so no request is made.
        if (TextUtils.isEmpty(host) || node == null || TextUtils.isEmpty(node.address)) {
            return null;
        }
        String url = DnsCache.buildTimedUrl(host, node.address, queryType, 0L);
        DnsResponse response = new DnsResponse();
        response.counters = DnsConfig.getCounters(DnsConfig.statsKey, host, queryType);
        try {
            DnsResponse result = DnsResolver.getInstance().resolve(url, node, host, queryType, response);
            if (result == null || result.statusCode != 200 || TextUtils.isEmpty(result.body)) {
                return null;
            }
            DnsAnswer answer = DnsResolver.parseResponse(result.body, queryType);
            if (answer != null) {
                answer.type = queryType;
                answer.host = host;
                answer.source = node.address;
                answer.statsKey = DnsConfig.statsKey;
                answer.counters = response.counters;
                answer.stats = response.counters;
                // successCount grows only when the body parses into an answer; a 200 whose body
                // does not parse still returns null.
                response.counters.successCount.incrementAndGet();
            }
            return answer;
        } catch (Exception | Error e) {
            return null;
        }
    }
}
