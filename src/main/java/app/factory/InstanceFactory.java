package app.factory;

import app.provider.ValueProvider;

/**
 * Makes a new instance on each request.
 */
public interface InstanceFactory extends ValueProvider {
}
