/*
 * Handles the two message codes that the supervisor's handler receives for bindings. Code 0
 * releases a binding once no connections remain registered on it. Code 1 fires when a bind has not
 * reported back within the timeout, and it forces a disconnect. Both paths lock owner.bindings,
 * the same monitor that ServiceConnectionState's callbacks use, so map lookups and state changes
 * never interleave with those callbacks. Any other code returns false, leaving the message to the
 * Handler itself.
 */
package app.connection;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public final class ConnectionTimeoutHandler implements Handler.Callback {
    public final ConnectionSupervisor owner;

    public ConnectionTimeoutHandler(ConnectionSupervisor owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        int i = message.what;
        // Code 1 is queued by ServiceConnectionState.bind with the key as obj, and a connect or
        // disconnect callback removes it, so it only arrives here if neither callback came first.
        if (i != 0) {
            if (i != 1) {
                return false;
            }
            synchronized (owner.bindings) {
                ConnectionKey key = (ConnectionKey) message.obj;
                ServiceConnectionState state = (ServiceConnectionState) owner.bindings.get(key);
                // State 3 is set by bind while a bind is pending; a state of 1 or 2 means a
                // callback already settled the binding, so nothing is done.
                if (state != null && state.state == 3) {
                    String valueOf = String.valueOf(key);
                    Exception exception = new Exception();
                    Log.e("GmsClientSupervisor", "Timeout waiting for ServiceConnection callback " + valueOf, exception);
                    ComponentName componentName = state.componentName;
                    if (componentName == null) {
                        // key.getClass() throws if the key is null; componentName stays null and
                        // falls through to the fallback below.
                        key.getClass();
                        componentName = null;
                    }
                    if (componentName == null) {
                        String str = key.packageName;
                        // checkNotEmpty throws if the package name is null or empty, so a key
                        // without a package never reaches the synthetic ComponentName.
                        Preconditions.checkNotEmpty(str);
                        componentName = new ComponentName(str, "unknown");
                    }
                    // Reuses the normal disconnect path, which cancels the timeout, clears the
                    // binder, notifies every registered connection and sets state to 2.
                    state.onServiceDisconnected(componentName);
                }
            }
            return true;
        }

        synchronized (owner.bindings) {
            ConnectionKey key = (ConnectionKey) message.obj;
            ServiceConnectionState state = (ServiceConnectionState) owner.bindings.get(key);
            // A binding that still has registered connections is kept, so this message only
            // releases idle entries.
            if (state != null && state.connections.isEmpty()) {
                if (state.connected) {
                    ConnectionSupervisor owner = state.owner;
                    // Cancels any pending timeout for this key first, so a delayed code 1 cannot
                    // later fire against a binding that is being released.
                    owner.handler.removeMessages(1, state.key);
                    owner.tracker.unbindService(owner.context, state);
                    state.connected = false;
                    state.state = 2;
                }

                // The entry is removed whether or not it was ever connected; only a connected one
                // is unbound first.
                owner.bindings.remove(key);
            }
        }

        return true;
    }
}
