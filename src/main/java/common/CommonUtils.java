/*
 * Builds DNS cache keys by joining scope, host and group with underscores.
 */
package common;

/**
 * Helpers of the DNS cache.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** The cache key of a host within a scope and group, e.g. "_example.org_"; null for no host. */
    public static String cacheKey(String scope, String host, String group) {
        if (host == null) {
            return null;
        }
        // A null scope or group counts as empty, so "a", "h", "g" gives "a_h_g", and a null scope
        // gives the same key as an empty one.
        return (scope == null ? "" : scope) + "_" + host + "_" + (group == null ? "" : group);
    }
}
