package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

import app.event.EventData;
import app.event.EventPayload;

/**
 * Builds an event of the event store: a transport name, an optional code, the payload, the wall
 * and uptime clocks, and its metadata.
 */
public final class m {
    public String a;
    public Integer b;
    public EventPayload c;
    public Long d;
    public Long e;
    public Map f;

    /** Adds one metadata entry; a null value is stored as an empty string. */
    public final m a(String name, String value) {
        if (f == null) {
            f = new HashMap();
        }
        f.put(name, value == null ? "" : value);
        return this;
    }

    /** The event, once the name, payload and both clocks are set. */
    public final EventData b() {
        String missing = a == null ? " transportName" : "";
        if (c == null) {
            missing += " encodedPayload";
        }
        if (d == null) {
            missing += " eventMillis";
        }
        if (e == null) {
            missing += " uptimeMillis";
        }
        if (f == null) {
            missing += " autoMetadata";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new EventData(a, b, c, d, e, f);
    }
}
