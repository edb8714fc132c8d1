/*
 * A plain mutable holder for one record, filled in field by field.
 */
package app.dns;

/**
 * One answer record of a lookup: address, lifetime in seconds, query type and raw data.
 */
public class DnsRecord {
    public String ip;
    public int ttl;
    public String type;
    public String data;
}
