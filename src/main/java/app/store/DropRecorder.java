/*
 * LogStore implements this by adding to one row per source and reason.
 */
package app.store;

import app.callbacks.EventDropReason;

/**
 * Counts the events that were dropped, per log source and reason.
 */
public interface DropRecorder {
    void recordDrop(long count, String source, EventDropReason reason);
}
