package app.timing;

/**
 * A clock in milliseconds.
 */
public interface TimeSource {
    long getTime();
}
