/*
 * Client-side binder proxy for RemoteObjectProvider. Each call writes the interface token from
 * BaseProxy's descriptor and sends a transaction through transact, using code 1 for the channel
 * and code 2 for the state. It then reads a single value from the reply.
 */
package app.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BaseProxy;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class ParcelProxyImpl extends BaseProxy implements RemoteObjectProvider {
    public ParcelProxyImpl(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    @Override
    public final IObjectWrapper getChannel() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(super.descriptor);
        Parcel reply = transact(data, 1);
        // The reply carries a strong binder, which asInterface wraps as an IObjectWrapper.
        IObjectWrapper wrapped = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after its value has been read out.
        reply.recycle();
        return wrapped;
    }

    @Override
    public final int getState() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(super.descriptor);
        Parcel reply = transact(data, 2);
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
