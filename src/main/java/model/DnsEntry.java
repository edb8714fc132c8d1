/*
 * Plain mutable record of one cached lookup, with no logic of its own.
 */
package model;

import app.dns.DnsCounters;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A resolved name as cached: its addresses, the largest record lifetime and when it was made.
 */
public class DnsEntry {
    public String host;
    public String group;
    public String scope;
    /** "localDns" for the system resolver, else the server that answered. */
    public String source;
    /** The addresses joined with ';'. */
    public String ips;
    /**
     * Copy-on-write, so a reader iterates a fixed snapshot while another thread adds or removes
     * addresses.
     */
    public CopyOnWriteArrayList<DnsAddress> addresses;
    /** Lifetime in seconds. */
    public int ttl;
    /** System.nanoTime() when made. */
    public long createdAt;
    /** Wall-clock time of the answer. */
    public long timestamp;
    /** System.nanoTime() of the last early refresh, 0 if none. */
    public volatile long refreshedAt;
    public DnsCounters stats;
}
