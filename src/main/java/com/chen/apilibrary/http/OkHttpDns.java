package com.chen.apilibrary.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.dns.DnsCounters;
import dnsrecord.DnsResult;
import app.util.DnsConfig;
import app.util2.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static volatile OkHttpDns instance = null;

    private static final Object lock = new Object();
    private final DnsConfig mDNSResolver;

    private OkHttpDns() {
        mDNSResolver = DnsConfig.getInstance();
    }

    public static OkHttpDns getInstance() {
        // Double-checked locking; the volatile field is what makes the unsynchronized first read
        // correct.
        if (instance == null) {
            synchronized (lock) {     //instance == null, must be one thread run in synchronized
                if (instance == null)
                    instance = new OkHttpDns();
            }
        }
        return instance;
    }

    /**
     * Treats anything containing ':' or made of digits and dots only as an IP address.
     */
    public static boolean isIpLiteral(String host) {
        // A loose test: any string with a colon, or made only of digits and dots, goes to system
        // DNS.
        return host != null && (host.indexOf(':') >= 0 || host.matches("^[0-9.]+$"));
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull String host) throws UnknownHostException {
        //这里增加判断,如果是IP则不走EFAutoAutoDNS
        if (isIpLiteral(host)) {
            return Dns.SYSTEM.lookup(host);
        }

        // IPv4 (query type "1"); when the first lookup yields nothing a second one is made.
        String[] ips = resolveDomain(host, mDNSResolver, "1");
        // The second lookup is made only when the first gives null or no addresses.
        if (ips == null || ips.length == 0) {
            ips = resolveDomainRetry(host, mDNSResolver, "1");
        }
        if (ips != null && ips.length > 0) {
            List<InetAddress> result = new ArrayList<>();
            for (String ip : ips) {
                // An entry that fails to parse throws UnknownHostException out of lookup instead
                // of falling back to system DNS.
                InetAddress a = InetAddress.getByName(ip);
                result.add(a);
            }

            if (!result.isEmpty()) {
                return result;
            }
        }

        // resolver found nothing, fall back to system DNS
        return Dns.SYSTEM.lookup(host);
    }

    /**
     * First lookup of the given query type: IPs pass straight through, a missing
     * result is reported to the resolver, and failures yield null.
     */
    private static String[] resolveDomain(String host, DnsConfig resolver, String queryTypes) {
        // Counted on every call, including a null host.
        DnsCounters.requestCount.incrementAndGet();
        if (host == null) {
            return null;
        }
        try {
            if (!host.isEmpty()) {
                // Query type "1" is the DNS A record and "28" the AAAA record; a literal of the
                // matching family is returned without a lookup.
                if (CommonUtils.isIpv4Address(host) && TextUtils.equals(queryTypes, "1")) {
                    return new String[]{host};
                }
                if (CommonUtils.isIpv6Literal(host) && TextUtils.equals(queryTypes, "28")) {
                    // Keeps the text between the first character and the last ']', e.g.
                    // "[2001:db8::1]" becomes "2001:db8::1".
                    return new String[]{host.substring(1, host.lastIndexOf("]"))};
                }
            }
            DnsResult result = resolver.resolve(host, queryTypes, true, false);
            if (result == null) {
                // Only this first attempt reports a missing result.
                DnsConfig.getInstance().reportFailure(2, host, queryTypes);
            } else {
                String[] ips = resolver.chatServiceApi.toIpArray(result.addresses);
                if (ips != null && ips.length != 0) {
                    return ips;
                }
            }
        } catch (Exception | Error e) {
            // lookup failures fall back to the system resolver
        }
        return null;
    }

    /**
     * Second lookup of the given query type, made with the other resolver flags;
     * IPs pass straight through and failures yield null.
     */
    private static String[] resolveDomainRetry(String host, DnsConfig resolver, String queryTypes) {
        DnsCounters.requestCount.incrementAndGet();
        if (host == null) {
            return null;
        }
        try {
            if (!host.isEmpty()) {
                if (CommonUtils.isIpv4Address(host) && TextUtils.equals(queryTypes, "1")) {
                    return new String[]{host};
                }
                if (CommonUtils.isIpv6Literal(host) && TextUtils.equals(queryTypes, "28")) {
                    return new String[]{host.substring(1, host.lastIndexOf("]"))};
                }
            }
            DnsResult result = resolver.resolve(host, queryTypes, false, true);
            if (result != null) {
                String[] ips = resolver.chatServiceApi.toIpArray(result.addresses);
                if (ips != null && ips.length != 0) {
                    return ips;
                }
            }
        } catch (Exception | Error e) {
            // lookup failures fall back to the system resolver
        }
        return null;
    }
}
