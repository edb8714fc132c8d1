/*
 * Stamps an entry with System.nanoTime, a reading that compares only with other nanoTime values,
 * not with wall time.
 */
package cache;

import model.DnsEntry;

/**
 * Notes the early refresh of entries that are close to expiry.
 */
public final class DnsCacheCleaner {

    public static void refresh(DnsEntry entry) {
        if (entry != null) {
            entry.refreshedAt = System.nanoTime();
        }
    }
}
