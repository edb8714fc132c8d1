/*
 * A mutable result; the caller sets counters before the request so the outcome is tallied under
 * its key.
 */
package app.dns;

/**
 * The outcome of one request to a resolver node.
 */
public class DnsResponse {
    public String body;
    public int statusCode;
    /** Request time in milliseconds. */
    public float latency;
    /** The server's Date header in epoch milliseconds, used to stamp a retried request. */
    public long serverDate;
    public DnsCounters counters;
}
