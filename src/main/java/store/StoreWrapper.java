package store;

import app.store.DropRecorder;
import value.ConfigValue;

/**
 * Uploads stored events: the store they are read from and deleted in, where drops are counted,
 * and the scheduler of the next attempt.
 */
public final class StoreWrapper {
    public final StoreHolder store;
    public final DropRecorder dropRecorder;
    public final ConfigValue scheduler;

    public StoreWrapper(StoreHolder store, DropRecorder dropRecorder, ConfigValue scheduler) {
        this.store = store;
        this.dropRecorder = dropRecorder;
        this.scheduler = scheduler;
    }
}
