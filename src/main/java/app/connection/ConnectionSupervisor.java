/*
 * Holds the state that bindings share: the map of bindings, the context to bind with, and a
 * handler on the given looper that passes its messages to a ConnectionTimeoutHandler for this
 * supervisor.
 */
package app.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import app.stats.BindingTracker;

/**
 * Shares one binding per service among its clients, and ends a bind that gets no callback in time.
 */
public final class ConnectionSupervisor {
    /** ConnectionKey to ServiceConnectionState. */
    public final HashMap bindings = new HashMap();
    public final Context context;
    public final Handler handler;
    public final BindingTracker tracker = new BindingTracker();
    /** How long a bind may wait for its callback. */
    public volatile long bindTimeoutMillis = 5000L;

    public ConnectionSupervisor(Context context, Looper looper) {
        // Keeps the application context rather than an activity, and falls back to the given
        // context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(looper, new ConnectionTimeoutHandler(this));
    }
}
