/*
 * An immutable pair of the context and time source handed to the constructor, stored as given
 * without null checks.
 */
package app.backend;

import android.content.Context;

import app.timing.TimeSource;

/**
 * What a transport backend is made with: the application context and a clock.
 */
public final class BackendContextFactory {
    public final Context context;
    public final TimeSource timeSource;

    public BackendContextFactory(Context context, TimeSource timeSource) {
        this.context = context;
        this.timeSource = timeSource;
    }
}
