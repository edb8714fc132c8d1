/*
 * Holds an Android context, a wall-clock and an uptime TimeSource, and an int kind, in final
 * fields that only the constructor sets, for creating a transport backend.
 */
package z5;

import android.content.Context;

import app.timing.TimeSource;

/**
 * What a transport backend is created with: the app's context, the wall clock and the uptime
 * clock.
 */
public final class a_2 {
    public final Context context;
    public final TimeSource wallClock;
    public final TimeSource uptimeClock;
    public final int kind;

    public a_2(Context context, TimeSource wallClock, TimeSource uptimeClock, int kind) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.kind = kind;
    }
}
