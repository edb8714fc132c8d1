package app.transport;

import app.backend.TransportBackend;
import app.event.EventData;

/**
 * A backend that adds its own fields to each event before it is stored.
 */
public interface TransportConfig extends TransportBackend {
    EventData decorate(EventData event);
}
