/*
 * Two immutable millisecond instants; nothing checks that startMs is not after endMs.
 */
package app.callbacks;

/**
 * A span of wall-clock time in milliseconds.
 */
public final class TimeRange {
    public final long startMs;
    public final long endMs;

    public TimeRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
