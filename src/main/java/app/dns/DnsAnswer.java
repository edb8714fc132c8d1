/*
 * A mutable record filled in after a lookup; timestamp is the wall-clock time of construction.
 */
package app.dns;

/**
 * The answer of one lookup, with where it came from and how long it took.
 */
public class DnsAnswer {
    public DnsRecord[] records;
    /** True for an answer that says the name has no records. */
    public boolean negative;
    public String type;
    public String host;
    public String group;
    public String scope;
    /** "localDns" for the system resolver, else the server that answered. */
    public String source;
    public String statsKey;
    public String detail;
    public long costMs;
    public long timestamp = System.currentTimeMillis();
    /**
     * counters and stats may refer to the same DnsCounters, since HttpDnsResolver sets both to one
     * object.
     */
    public DnsCounters counters;
    public DnsCounters stats;
}
