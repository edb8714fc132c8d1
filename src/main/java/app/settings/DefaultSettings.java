/*
 * Computes retry delays by doubling a base delay and capping the result.
 */
package app.settings;

/**
 * When uploads are retried: 30 s after the first attempt, doubling up to a day.
 */
public final class DefaultSettings {
    public final long baseDelayMs = 30_000L;
    public final long maxDelayMs = 24L * 60 * 60 * 1000;

    /** The delay before the given attempt (1 for the first retry). */
    public long delayFor(int attempt) {
        // The shift is clamped to 0..20 before the day cap. Attempt 0 or 1 gives 30 s, attempt 3
        // gives 120 s, and attempt 13 gives 122,880 s, which is capped to 86,400 s.
        long delay = baseDelayMs << Math.min(Math.max(attempt - 1, 0), 20);
        return Math.min(delay, maxDelayMs);
    }
}
