/*
 * One lookup method, implemented per resolver; callers pass the query type as a string.
 */
package app.resolver;

import app.dns.DnsAnswer;

/**
 * Resolves a host for one query type ("1" for A, "28" for AAAA); null when it cannot.
 */
public interface DnsResolver {
    DnsAnswer resolve(String host, String queryType);
}
