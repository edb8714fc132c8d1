/*
 * A mutable holder whose public fields start unset and are filled by whoever assembles the
 * uploader. JobInfoScheduler kind 7 reads contextFactory from it to get the application context.
 */
package app.assembly;

import app.config.JobInfoScheduler;
import app.holder.ValueHolder;
import app.provider.ValueProvider;

/**
 * The providers that the event uploader is built from.
 */
public final class ProviderBundle {
    public ValueHolder contextFactory;
    public ValueProvider dispatcherProvider;
    public ValueProvider sharedProvider;
    public JobInfoScheduler scheduler;
    public ValueProvider rootProvider;
    public ValueProvider auxProvider;
    public ValueProvider extraProvider;
}
