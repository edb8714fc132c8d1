/*
 * A TimeSource backed by System.currentTimeMillis, so its readings can jump when the device clock
 * is changed.
 */
package app.clock;

import app.timing.TimeSource;

/**
 * Wall-clock time in milliseconds.
 */
public final class WallClock implements TimeSource {
    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
