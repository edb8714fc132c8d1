/*
 * A one-method sink for text messages, so a lambda can stand for it.
 */
package app.client;

/**
 * Where a connected session writes what happens to it.
 */
public interface SessionLogger {
    void log(String message);
}
