/*
 * Resolves a hostname through the platform resolver and wraps the result as a DnsAnswer with
 * per-host counters from DnsConfig. The host is converted to ASCII and looked up with
 * InetAddress.getAllByName. The addresses are then filtered to IPv4 for type "1" or to IPv6 for
 * type "28". A non-empty result becomes an answer with one record per address and bumps the
 * success count. An empty one becomes an answer with no records and bumps the empty count. No
 * network, blank input, or any thrown exception or error gives null.
 */
package app.dns;

import android.text.TextUtils;

import app.dns.DnsAnswer;
import app.dns.DnsCounters;
import app.dns.DnsRecord;

import app.resolver.DnsResolver;

import app.util.DnsConfig;

import app.util3.AppUtils;

import java.net.IDN;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class LocalDnsResolver implements DnsResolver {
    @Override
    public final DnsAnswer resolve(String host, String dnsTypeReq) {
        try {
            String configTag = DnsConfig.configTag;
            // With no network the counter is keyed by the raw host, not its ASCII form, and no
            // lookup is tried.
            if (!AppUtils.isNetworkAvailable()) {
                DnsConfig.getCounters(DnsConfig.statsKey, host, dnsTypeReq).noNetworkCount.incrementAndGet();
                return null;
            }
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(dnsTypeReq)) {
                // IDN conversion lets non-ASCII names reach the resolver; it can throw on invalid
                // labels, which the catch below turns into null.
                String hostname = IDN.toASCII(host, IDN.ALLOW_UNASSIGNED);
                String statsKey = DnsConfig.statsKey;
                DnsCounters dnsCounters = DnsConfig.getCounters(statsKey, hostname, dnsTypeReq);
                
                long start = System.nanoTime();
                InetAddress[] inetAddress = null;
                // Any other type string skips the lookup, leaving the array null and producing the
                // empty answer below.
                if (TextUtils.equals(dnsTypeReq, "1")) {
                	inetAddress = InetAddress.getAllByName(hostname);
                } else if (TextUtils.equals(dnsTypeReq, "28")) {
                	inetAddress = InetAddress.getAllByName(hostname);
                }
                // Integer division truncates to whole milliseconds, so 2,700,000 ns gives 2.
                long took = (System.nanoTime() - start) / 1000000L;

                ArrayList<String> ipStringArrayList = new ArrayList<String>();
                // getAllByName can return both address families, so this filter keeps only the
                // family matching the requested type.
                if (inetAddress != null && inetAddress.length > 0) {
                	for (int i = 0; i < inetAddress.length; i++) {
                		if (dnsTypeReq.equals("1")) {
                			if (inetAddress[i] instanceof Inet4Address) {
                				ipStringArrayList.add(inetAddress[i].getHostAddress());
                			}
                		} else if (dnsTypeReq.equals("28")) {
                			if (inetAddress[i] instanceof Inet6Address) {
                				ipStringArrayList.add(inetAddress[i].getHostAddress());
                			}
                		} else {
                			ipStringArrayList.add(inetAddress[i].getHostAddress());
                		}
                	}
                }
                
                if (ipStringArrayList.size() > 0) {
                	DnsAnswer answer = new DnsAnswer();
                	List<String> ipList = ipStringArrayList;
                	String[] ipArray = ipList.toArray(new String[ipStringArrayList.size()]);
                    if (ipArray != null) {
                        answer.type = dnsTypeReq;
                        answer.host = hostname;
                        answer.source = "localDns";
                        answer.costMs = took;
                        answer.statsKey = statsKey;
                        // The loop appends addresses separated by commas; two addresses give
                        // "domain:h;\nipArray:a,b" with no trailing comma.
                        answer.detail = "domain:" + hostname + ";\nipArray:";
                        answer.records = new DnsRecord[ipArray.length];
                        if (dnsCounters != null) {
                            dnsCounters.successCount.incrementAndGet();
                            answer.counters = dnsCounters;
                        }
                        for (int i = 0; i < ipArray.length; i++) {
                            String qipStr = ipArray[i];
                            if (i == ipArray.length - 1) {
                                answer.detail = answer.detail + qipStr;
                            } else {
                                answer.detail = answer.detail + qipStr + ",";
                            }
                            answer.records[i] = new DnsRecord();
                            answer.records[i].ip = qipStr;
                            // InetAddress exposes no TTL, so each record gets a fixed 60.
                            answer.records[i].ttl = 60;
                            answer.records[i].type = dnsTypeReq;
                        }
                    }
                    
                    return answer;
                } else {
                	// Empty answers still carry the host, type and timing, unlike failures, which
                	// return null.
                	DnsAnswer answer = new DnsAnswer();
                	answer.type = dnsTypeReq;
                    answer.host = hostname;
                    answer.statsKey = statsKey;
                    answer.source = "localDns";
                    answer.costMs = took;
                    if (dnsCounters != null) {
                        dnsCounters.emptyCount.incrementAndGet();
                        answer.counters = dnsCounters;
                    }
                    return answer;
                }
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }
        
        return null;
    }
}
