package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuikit.timcommon.util.WQGroupMute;

/** Tracks whether the current member may type in a group. */
public final class GroupInputMute {
    public enum Mode {
        NONE,
        SELF_MUTED,
        ALL_MUTED
    }

    private int role;
    private long muteUntil;
    private boolean allMuted;

    /**
     * Converts a group-member mute field into an explicit state.
     *
     * <p>{@code 0} is normal, a permanent sentinel is indefinite, and any other value is remaining
     * seconds. {@code nowSeconds} is the authority's current time and is used only on that branch.
     */
    public void applyMuteDuration(long durationSeconds, long nowSeconds) {
        if (durationSeconds == 0) {
            muteUntil = 0;
        } else if (WQGroupMute.isPermanentDuration(durationSeconds)) {
            // 4294967295 is the largest unsigned 32-bit value, so evaluate() treats it as later
            // than any current time.
            muteUntil = 4294967295L;
        } else {
            // Remaining seconds become an absolute deadline on the authority's clock, e.g. now
            // 1000 plus 60 gives 1060.
            muteUntil = nowSeconds + durationSeconds;
        }
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public void setMuteUntil(long epochSeconds) {
        muteUntil = epochSeconds;
    }

    public int getRole() {
        return role;
    }

    public boolean isManager() {
        // Roles 400 and 300 are exempt from the all-member mute, not from a personal one.
        return role == 400 || role == 300;
    }

    public Mode evaluate(long nowSeconds) {
        // A personal mute wins over the group-wide one and applies to managers too.
        if (muteUntil > nowSeconds) {
            return Mode.SELF_MUTED;
        }
        if (allMuted && !isManager()) {
            return Mode.ALL_MUTED;
        }
        return Mode.NONE;
    }

    /**
     * Countdown horizon for the self-mute clear timer: milliseconds until {@code muteUntil};
     * {@code -1} when unmuted, already expired, or muted indefinitely.
     */
    public long millisUntilMuteEnds(long nowSeconds) {
        if (muteUntil <= nowSeconds || WQGroupMute.isPermanent(muteUntil)) {
            return -1;
        }
        // e.g. 90 seconds left gives 90000 ms.
        return (muteUntil - nowSeconds) * 1000L;
    }
}
