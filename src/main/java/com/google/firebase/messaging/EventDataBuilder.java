/*
 * Callers set the public fields or add metadata, then call build. build checks that every required
 * value is present and passes them all to EventData. code is the only optional value. autoMetadata
 * is required too, so at least one addMetadata call or a direct assignment must come before build.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

import app.event.EventData;
import app.event.EventPayload;

/**
 * Builds an event of the event store: a transport name, an optional code, the payload, the wall
 * and uptime clocks, and its metadata.
 */
public final class EventDataBuilder {
    public String transportName;
    public Integer code;
    public EventPayload encodedPayload;
    public Long eventMillis;
    public Long uptimeMillis;
    public Map autoMetadata;

    /** Adds one metadata entry; a null value is stored as an empty string. */
    public final EventDataBuilder addMetadata(String name, String value) {
        if (autoMetadata == null) {
            autoMetadata = new HashMap();
        }
        autoMetadata.put(name, value == null ? "" : value);
        return this;
    }

    /** The event, once the name, payload and both clocks are set. */
    public final EventData build() {
        // All absent names are gathered before throwing, e.g. no payload and no uptime gives
        // "Missing required properties: encodedPayload uptimeMillis".
        String missing = transportName == null ? " transportName" : "";
        if (encodedPayload == null) {
            missing += " encodedPayload";
        }
        if (eventMillis == null) {
            missing += " eventMillis";
        }
        if (uptimeMillis == null) {
            missing += " uptimeMillis";
        }
        if (autoMetadata == null) {
            missing += " autoMetadata";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new EventData(transportName, code, encodedPayload, eventMillis, uptimeMillis, autoMetadata);
    }
}
