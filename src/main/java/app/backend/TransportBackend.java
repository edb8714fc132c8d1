package app.backend;

/**
 * A backend that events are sent to.
 */
public interface TransportBackend {
}
