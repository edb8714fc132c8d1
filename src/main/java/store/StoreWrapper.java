/*
 * Holds three collaborators, all final and set once by the constructor; the class does no work
 * itself.
 */
package store;

import app.store.DropRecorder;
import value.WorkScheduler;

/**
 * Uploads stored events: the store they are read from and deleted in, where drops are counted,
 * and the scheduler of the next attempt.
 */
public final class StoreWrapper {
    public final StoreHolder store;
    public final DropRecorder dropRecorder;
    public final WorkScheduler scheduler;

    public StoreWrapper(StoreHolder store, DropRecorder dropRecorder, WorkScheduler scheduler) {
        this.store = store;
        this.dropRecorder = dropRecorder;
        this.scheduler = scheduler;
    }
}
