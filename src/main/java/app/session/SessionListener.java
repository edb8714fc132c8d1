package app.session;

/**
 * Told when a session to a remote service has connected.
 */
public interface SessionListener {
}
