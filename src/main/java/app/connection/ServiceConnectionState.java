/*
 * One shared service binding per ConnectionKey, which relays the system's connect and disconnect
 * callbacks to every ServiceConnection stored in connections. As this code uses it, state 2 means
 * idle or disconnected, 3 means a bind is pending and 1 means connected. bind starts the bind and
 * schedules code 1 on the supervisor's handler as a timeout. The callbacks cancel that message
 * under the owner.bindings lock, and ConnectionTimeoutHandler holds the same lock when it times
 * out or releases this binding.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import app.stats.BindingTracker;

import java.util.Collection;
import java.util.HashMap;

public final class ServiceConnectionState implements ServiceConnection {
    /**
     * The values are the ServiceConnections notified on each callback; ConnectionTimeoutHandler
     * only releases the binding once this map is empty.
     */
    public final HashMap connections;
    public IBinder binder;
    public ComponentName componentName;
    public final ConnectionKey key;
    public final ConnectionSupervisor owner;
    /**
     * Records whether bindService returned true; a release only unbinds when this is set.
     */
    public boolean connected;
    public int state;

    public ServiceConnectionState(ConnectionSupervisor owner, ConnectionKey key) {
        this.owner = owner;
        this.key = key;
        connections = new HashMap();
        state = 2;
    }

    public final void bind(String str) {
        // Setting state 3 before binding marks the bind as pending, which is the only state the
        // timeout acts on.
        state = 3;
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();

        // On API 31 and later the VM policy is relaxed to permit unsafe intent launches for the
        // bind; the finally block restores the saved policy even if bindService throws.
        if (Build.VERSION.SDK_INT >= 31) {
            StrictMode.VmPolicy policy =
                    new StrictMode.VmPolicy.Builder(vmPolicy).permitUnsafeIntentLaunch().build();
            StrictMode.setVmPolicy(policy);
        }

        try {
            boolean bound;
            ConnectionSupervisor supervisor = owner;
            BindingTracker connector = supervisor.tracker;
            Context context = supervisor.context;
            Intent intent = key.buildIntent(context);

            bound = connector.bindService(context, str, intent, this, key.bindFlags);

            connected = bound;
            if (bound) {
                // The key is the message obj so that removeMessages(1, key) in the callbacks can
                // cancel exactly this timeout; if it fires after bindTimeoutMillis while state is
                // still 3, a disconnect is forced.
                Message message = supervisor.handler.obtainMessage(1, key);
                supervisor.handler.sendMessageDelayed(message, supervisor.bindTimeoutMillis);
            } else {
                // A refused bind goes straight back to state 2 and is still unbound, and an
                // IllegalArgumentException from that unbind is ignored.
                state = 2;
                try {
                    connector = supervisor.tracker;
                    connector.unbindService(supervisor.context, this);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (owner.bindings) {
            ConnectionSupervisor supervisor = owner;
            // The timeout is cancelled before listeners run, so a slow listener cannot let it fire
            // against a live connection.
            supervisor.handler.removeMessages(1, key);
            this.binder = iBinder;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) this.connections.values()) {
                serviceConnection.onServiceConnected(componentName, iBinder);
            }
            // State becomes 1 only after every listener has been told; the lock keeps other
            // threads from seeing the half-updated entry.
            state = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (owner.bindings) {
            ConnectionSupervisor supervisor = owner;
            supervisor.handler.removeMessages(1, key);
            binder = null;
            // The component name is kept even on disconnect, so a later forced disconnect can
            // reuse it instead of building an "unknown" one.
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) this.connections.values()) {
                serviceConnection.onServiceDisconnected(componentName);
            }
            state = 2;
        }
    }
}
