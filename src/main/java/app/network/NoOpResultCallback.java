/*
 * ResultCallback that ignores both the result and the error.
 */
package app.network;

import app.trade.ApiException;

public final class NoOpResultCallback implements ResultCallback {
    @Override
    public final void onResult2(Object input, ApiException error) {
        Void varIgnored = (Void) input;
    }
}
