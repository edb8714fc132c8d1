/*
 * Pairs a host with its address list; the list is stored as passed, not copied, so later changes
 * to it show here.
 */
package dnsrecord;

import java.util.List;

import model.DnsAddress;

/**
 * The addresses that a lookup gives for a host.
 */
public class DnsResult {
    public final String host;
    public final List<DnsAddress> addresses;

    public DnsResult(String host, List<DnsAddress> addresses) {
        this.host = host;
        this.addresses = addresses;
    }
}
