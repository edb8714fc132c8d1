/*
 * A fixed pair of the dispatch object and a read timeout in milliseconds, both set once at
 * construction.
 */
package transport;

import android.support.v4.media.c_2;

/**
 * The upload backend's settings: the encoder of request bodies (in dispatch) and the read timeout.
 */
public final class TransportConfig {
    public final c_2 dispatch;
    public final int readTimeoutMs;

    public TransportConfig(c_2 dispatch, int readTimeoutMs) {
        this.dispatch = dispatch;
        this.readTimeoutMs = readTimeoutMs;
    }
}
