/*
 * Holds one ArrayMap per instance, with raw key and value types, which callers fill and clear
 * themselves.
 */
package com.google.firebase.messaging;

import androidx.collection.ArrayMap;

/**
 * The token requests in flight, by scope, so that a second request for a scope waits for the
 * first instead of asking again; an entry is removed when its request finishes.
 */
public final class TokenRequestsInFlight {
    public final ArrayMap byScope = new ArrayMap();
}
