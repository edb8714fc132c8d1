/*
 * Wraps a remote IBinder and its descriptor. Callers fill a Parcel and call transact, which sends
 * it with flag 0. That makes it a blocking call that waits for the reply.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: sends a call and returns its reply.
 */
public class BaseProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BaseProxy(IBinder remote, String descriptor, int ignored) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends the call and returns the reply, which the caller recycles; the data is recycled here. */
    public final Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows an exception the remote side wrote into the reply, before the
            // caller reads any result.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so callers must not touch data after this
            // call.
            data.recycle();
        }
    }
}
