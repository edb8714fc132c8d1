package app.provider;

import javax.inject.Provider;

/**
 * Supplies a value on request.
 */
public interface ValueProvider extends Provider<Object> {
}
