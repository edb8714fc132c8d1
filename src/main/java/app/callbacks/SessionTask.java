package app.callbacks;

/**
 * Work that waits for a session to a remote service to connect.
 */
public interface SessionTask extends Runnable {
}
