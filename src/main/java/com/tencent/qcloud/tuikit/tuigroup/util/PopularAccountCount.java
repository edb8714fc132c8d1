package com.tencent.qcloud.tuikit.tuigroup.util;

/**
 * Pure-logic helpers for validating the popular account count.
 */
public final class PopularAccountCount {

    /** Upper bound that is never exceeded. */
    public static final int API_MAX = 700;

    private PopularAccountCount() {}

    /**
     * Compute the effective popular member count limit for display / validation.
     *
     * @param serverMax     suggested max for this group, or {@code <= 0} when unknown
     * @return the upper bound that {@link #parse(String, int)} will accept
     */
    public static int max(int serverMax) {
        // A positive server value can only lower the cap. For example, 500 gives 500, 900 gives
        // 700, and 0 or -1 gives 700.
        if (serverMax > 0) {
            return Math.min(API_MAX, serverMax);
        }
        return API_MAX;
    }

    /**
     * Parse user input into a valid count. Returns 0 for any invalid value:
     * null, blank, non-numeric, out of {@code [1, max]}.
     */
    public static int parse(String raw, int serverMax) {
        if (raw == null) {
            return 0;
        }
        int n;
        try {
            // Trimming lets padded input like " 42 " parse. Blank input still throws here and maps
            // to 0.
            n = Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        return n >= 1 && n <= max(serverMax) ? n : 0;
    }
}
