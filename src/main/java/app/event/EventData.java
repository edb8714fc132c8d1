/*
 * An event record with final fields, but the metadata map is kept by reference. toBuilder copies
 * every field into an EventDataBuilder with its own HashMap of the metadata, so entries added to
 * the builder leave this event unchanged.
 */
package app.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One event to send: the transport's name, its payload, the wall and uptime clocks when it was
 * made, an optional product code and its metadata.
 */
public final class EventData {
    public final String transportName;
    public final Integer code;
    public final EventPayload payload;
    /**
     * Both clocks are kept because wall time can jump while uptime only moves forward.
     */
    public final long timestampMs;
    public final long uptimeMs;
    public final Map<String, String> metadata;

    public EventData(String transportName, Integer code, EventPayload payload, long timestampMs, long uptimeMs,
            Map<String, String> metadata) {
        this.transportName = transportName;
        this.code = code;
        this.payload = payload;
        this.timestampMs = timestampMs;
        this.uptimeMs = uptimeMs;
        this.metadata = metadata;
    }

    /** A builder that starts with this event's values, to add metadata to a copy. */
    public com.google.firebase.messaging.EventDataBuilder toBuilder() {
        com.google.firebase.messaging.EventDataBuilder builder = new com.google.firebase.messaging.EventDataBuilder();
        builder.transportName = transportName;
        builder.code = code;
        builder.encodedPayload = payload;
        builder.eventMillis = timestampMs;
        builder.uptimeMillis = uptimeMs;
        // Copying a null map throws NullPointerException, so an event built with null metadata
        // cannot be turned into a builder.
        builder.autoMetadata = new HashMap(metadata);
        return builder;
    }

}
