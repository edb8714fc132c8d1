/*
 * A stateless singleton whose get makes a new single-thread executor on every call, so a caller
 * that wants one shared executor must cache the result.
 */
package app.graph;

import java.util.concurrent.Executors;

import app.provider.ValueProvider;

/**
 * Provides the executor that the event transport runs its work on: one background thread.
 */
public final class RootFactory implements ValueProvider {
    public static final RootFactory instance = new RootFactory();

    private RootFactory() {
    }

    @Override
    public Object get() {
        return Executors.newSingleThreadExecutor();
    }
}
