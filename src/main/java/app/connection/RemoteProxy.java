/*
 * Exposes a BaseProxy under the RefreshListener type without adding any calls of its own.
 */
package app.connection;

import android.os.IBinder;

import app.binder.BaseProxy;

public final class RemoteProxy extends BaseProxy implements RefreshListener {
    public RemoteProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
