/*
 * Pairs an integer code with a payload that is either a ConnectionResult or a read-only map.
 */
package app.callbacks;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;

public final class ResultHolder {
    public final Object payload;
    public final int code;

    public ResultHolder(ConnectionResult sceneGateEntry, int step) {
        // A null result throws NullPointerException here.
        Preconditions.checkNotNull(sceneGateEntry);
        this.payload = sceneGateEntry;
        this.code = step;
    }

    public ResultHolder(int counter, LinkedHashMap map) {
        this.code = counter;
        // The payload is a read-only view of the caller's map, so later changes to that map still
        // show through.
        this.payload = Collections.unmodifiableMap(map);
    }
}
