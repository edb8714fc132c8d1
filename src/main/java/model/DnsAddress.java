/*
 * Plain mutable fields with no logic of their own.
 */
package model;

/**
 * One address of a resolved name, with its lifetime and measured cost (9999 until measured).
 */
public class DnsAddress {
    public String ip;
    public int ttl;
    public int port;
    public float cost;
}
