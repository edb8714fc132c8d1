/*
 * A TimeSource backed by SystemClock.elapsedRealtime, which does not move when the wall clock is
 * changed.
 */
package app.connection;

import android.os.SystemClock;

import app.timing.TimeSource;

/**
 * Milliseconds since boot, sleep included.
 */
public final class UptimeClock implements TimeSource {
    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
