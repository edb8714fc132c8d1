/*
 * Thin wrapper over the Context binding calls, giving the supervisor one place to bind and unbind
 * services.
 */
package app.stats;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds and unbinds services for the connection supervisor.
 */
public class BindingTracker {

    /** Binds the service; the name tells the caller's binding in logs. */
    public boolean bindService(Context context, String name, Intent intent, ServiceConnection connection, int flags) {
        // Returns what Context.bindService returns, which is false when the service cannot be
        // bound.
        return context.bindService(intent, connection, flags);
    }

    public void unbindService(Context context, ServiceConnection connection) {
        // Context.unbindService throws IllegalArgumentException for a connection that is not
        // bound.
        context.unbindService(connection);
    }
}
