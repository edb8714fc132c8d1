package app.connection;

/**
 * Marks a binder proxy that has no calls of its own.
 */
public interface RefreshListener {
}
