package cache;

import app.backend.TransportBackend;

/**
 * The transport backends by name.
 */
public interface ResponseCache {
    /** The backend registered under the name, or null. */
    TransportBackend get(String backendName);
}
