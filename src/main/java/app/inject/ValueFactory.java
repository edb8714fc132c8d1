package app.inject;

import app.provider.ValueProvider;

/**
 * Makes a value each time it is asked, for a provider of the event transport's parts.
 */
public interface ValueFactory extends ValueProvider {
}
