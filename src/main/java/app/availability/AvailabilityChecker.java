/*
 * A singleton reached through INSTANCE; the private constructor prevents other instances.
 * checkAvailability returns 1 whatever context or minimum version it is given.
 */
package app.availability;

import android.content.Context;

/**
 * Tells whether the device's Play services can be used; this build has none, so the answer is
 * always "missing" (1).
 */
public final class AvailabilityChecker {
    public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();
    public static final int SERVICE_MISSING = 1;

    private AvailabilityChecker() {
    }

    public int checkAvailability(Context context, int minVersion) {
        return SERVICE_MISSING;
    }
}
