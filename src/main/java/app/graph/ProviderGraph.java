/*
 * A plain holder of the transport's providers, assigned one by one after construction; every field
 * is null until it is set.
 */
package app.graph;

import android.support.v4.media.c_2;

import app.holder.ValueHolder;
import app.provider.ValueProvider;

/**
 * The parts of the event transport as they are wired together: the executor, the context and
 * what is derived from it, the shared store, and the runtime that uses them.
 */
public final class ProviderGraph {
    public ValueProvider rootProvider;
    public ValueHolder contextFactory;
    public ValueProvider dispatcherProvider;
    public c_2 contextDerivedFactory;
    public ValueProvider sharedProvider;
    public ValueProvider resultProvider;
}
