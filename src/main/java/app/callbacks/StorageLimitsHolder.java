/*
 * Wraps one StorageLimits in a final field and passes it on unchanged.
 */
package app.callbacks;

/**
 * The store-wide figures of a metrics report.
 */
public final class StorageLimitsHolder {
    public final StorageLimits storage;

    public StorageLimitsHolder(StorageLimits storage) {
        this.storage = storage;
    }
}
