/*
 * A plain holder of the start-up pass's providers and scheduler; its fields stay null until
 * assigned.
 */
package app.logging;

import app.config.JobInfoScheduler;
import app.provider.ValueProvider;

/**
 * The providers that the start-up pass of the event transport is built from: it reschedules the
 * uploads of events stored before the app started.
 */
public final class LogBatch {
    public ValueProvider rootProvider;
    public ValueProvider auxProvider;
    public JobInfoScheduler scheduler;
    public ValueProvider sharedProvider;
}
