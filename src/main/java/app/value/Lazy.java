/*
 * Read-only value holder reporting whether its value is already available.
 */
package app.value;

public interface Lazy<T> {
    T getValue();

    boolean isInitialized();
}
