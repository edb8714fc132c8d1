/*
 * One call schedules work for an event context, taking an attempt number and a force flag.
 */
package value;

import app.event.LogEvent;

/**
 * Schedules the upload of the events stored for a destination.
 */
public interface WorkScheduler {
    void schedule(LogEvent context, int attempt, boolean force);
}
