package com.tencent.qcloud.tuikit.timcommon.util;

/**
 * Group mute checks.
 */
public final class WQGroupMute {

    /**
     * Mute end time marking a permanent mute: uint32 max.
     */
    private static final long PERMANENT_MARKER = (1L << 32) - 1;

    /** Duration value meaning a permanent mute. */
    public static final int PERMANENT_SECONDS = -1;

    private WQGroupMute() {
    }

    /** Whether the mute end time, in seconds, is still in the future. */
    public static boolean isMuted(long muteUntil) {
        // The end time is in seconds and is compared with the current time in seconds. For
        // example, 0 is never muted.
        return muteUntil > System.currentTimeMillis() / 1000;
    }

    /** Whether the mute end time marks a permanent mute. */
    public static boolean isPermanent(long muteUntil) {
        // Any value at or above 4294967295 counts as permanent.
        return muteUntil >= PERMANENT_MARKER;
    }

    /** Whether the mute duration means a permanent mute. */
    public static boolean isPermanentDuration(long duration) {
        // A duration counts as permanent when it is -1 or at least the uint32 maximum.
        return duration == PERMANENT_SECONDS || duration >= PERMANENT_MARKER;
    }
}
