/*
 * Declares the two calls of a remote service; over a binder either one can throw RemoteException
 * if the remote process has died.
 */
package app.connection;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A remote service that hands out an object and reports its state.
 */
public interface RemoteObjectProvider {
    IObjectWrapper getChannel() throws RemoteException;

    int getState() throws RemoteException;
}
