/*
 * A plain record with public mutable fields and no checks; any field may stay null or zero until
 * it is filled in.
 */
package app.dns;

/**
 * A resolver node or a cached name: address, lifetime and the score used to pick nodes.
 */
public class DnsRecord2 {
    public String name;
    public String host;
    public String address;
    public String type;
    /** "temp_ipv4", "temp_ipv6" or "temp_host": the node list this node came from. */
    public String tempType;
    public int ttl;
    public long timestampNanos;
    public long resolvedAt;
    public float score;
}
