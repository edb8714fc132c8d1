/*
 * Callback that receives a request's result together with its ApiException.
 */
package app.network;

import app.trade.ApiException;

public interface ResultCallback {
    void onResult2(Object result, ApiException error);
}
