/*
 * With three entries, the first failure waits 3 s and the third and later ones 30 s.
 */
package app.ui2;

/**
 * Waits between restore attempts: failure n waits DELAYS_MS[n-1], and the last entry repeats.
 */
public final class RetryDelays {
    public static final long[] DELAYS_MS = {3000L, 10000L, 30000L};

    private RetryDelays() {
    }
}
