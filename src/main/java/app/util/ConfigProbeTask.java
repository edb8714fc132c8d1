/*
 * Background jobs around a static DNS cache, chosen by switching_field. Case 0 refreshes the cache
 * when it reports a refresh is needed and evicts it once its age passes the TTL. Case 1 builds a
 * config URL from the current DNS host and the uid and access key held in LoadingDialog statics,
 * then passes it to AppHelper.processEncryptedConfig. Case 2 builds a resolve URL for
 * DnsUtils.prefetch. Cases 0 to 2 swallow every Exception and Error, case 3 does nothing, and any
 * other value throws.
 */
package app.util;

import app.common.AppHelper;
import app.common.DnsUtils;

import app.dns.DnsRecord2;

import app.probe.ProbeConfig;

public final class ConfigProbeTask implements Runnable {
    /**
     * Fixed at construction; only run() reads it.
     */
    private final int switching_field;

    public ConfigProbeTask(ProbeConfig config) {
        this.switching_field = 4;
    }

    public ConfigProbeTask(int switching_field) {
        this.switching_field = switching_field;
    }

    @Override
    public void run() {
        switch (this.switching_field) {
            case 0:
                try {
                    if (DnsCache.needsRefresh()) {
                        DnsCache.refresh(true);
                    }
                    // Age in whole seconds: nanoseconds since the last update divided by 1e9 and
                    // truncated, so 90.7e9 ns gives 90. Eviction needs the age to exceed
                    // ttlSeconds, so an age equal to the TTL keeps the cache.
                    int elapsed = (int) (((System.nanoTime() - DnsCache.lastUpdatedNanos) / 1000000000.0));
                    if (elapsed > DnsCache.ttlSeconds) {
                        DnsCache.evict();
                    }
                } catch (Exception | Error ignored) {
                }
                break;

            case 1:
                try {
                    DnsRecord2 record = DnsCache.getCurrent(null);
                    if (record != null) {
                        String host = record.host;
                        String str = LoadingDialog.uid;
                        // The URL is built only when host, uid, access key and token are all
                        // non-empty; otherwise nothing is fetched.
                        if (DnsUtils.isNonEmpty(host)) {
                            if (DnsUtils.isNonEmpty(str)) {
                                if (DnsUtils.isNonEmpty(LoadingDialog.accessKey)) {
                                    if (DnsUtils.isNonEmpty(LoadingDialog.token)) {
                                        StringBuilder sb = new StringBuilder();
                                        // The query carries uid, a fixed version and platform, the
                                        // access key and a constant ev value.
                                        sb.append("https://")
                                                .append(host)
                                                .append("/conf?uid=")
                                                .append(LoadingDialog.uid)
                                                .append("&v=")
                                                .append("2.2.7")
                                                .append("&p=")
                                                .append("android")
                                                .append("&ak=")
                                                .append(LoadingDialog.accessKey)
                                                .append("&ev=")
                                                .append(10000);
                                        AppHelper.processEncryptedConfig(sb.toString());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception | Error ignored) {
                }
                break;

            case 2:
                try {
                    DnsRecord2 record = DnsCache.getCurrent(null);
                    if (record != null) {
                        String host = record.host;
                        // Only the host needs checking here; name, type and uid are constants,
                        // with uid computed as 999 + 9000 = 9999.
                        if (DnsUtils.isNonEmpty(host)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("https://")
                                    .append(host)
                                    .append("/resolve")
                                    .append("?name=")
                                    .append("auto.sdk.alidns.com")
                                    .append("&type=")
                                    .append("SRV")
                                    .append("&uid=")
                                    .append(999 + 9000);
                            DnsUtils.prefetch(sb.toString());
                        }
                    }

                } catch (Exception | Error ignored) {
                }
                break;
            case 3:
                break;
            default:
                // throw null raises a NullPointerException, so any value other than 0 to 3 makes
                // run() fail.
                throw null;
        }

    }

}
