/*
 * Holds five fixed limits for the event store, set once in the constructor and read through public
 * final fields, with DEFAULT as the standard set.
 */
package app.persistence;

/**
 * Limits of the event store.
 */
public final class EventStoreSettings {
    /** 10 MB, 200 events per load, 10 s lock wait, 7 days of age, 80 KB per blob. */
    public static final EventStoreSettings DEFAULT =
            new EventStoreSettings(10L * 1024 * 1024, 200, 10_000, 7L * 24 * 60 * 60 * 1000, 80 * 1024);

    public final long maxStorageSizeInBytes;
    public final int loadBatchSize;
    public final int criticalSectionEnterTimeoutMs;
    public final long eventCleanUpAge;
    public final int maxBlobByteSizePerRow;

    /**
     * The arguments go in field order: storage bytes, batch size, lock wait in ms, age in ms, then
     * blob bytes. DEFAULT passes 10,485,760, 200, 10,000, 604,800,000 and 81,920.
     */
    public EventStoreSettings(long maxStorageSizeInBytes, int loadBatchSize, int criticalSectionEnterTimeoutMs,
            long eventCleanUpAge, int maxBlobByteSizePerRow) {
        this.maxStorageSizeInBytes = maxStorageSizeInBytes;
        this.loadBatchSize = loadBatchSize;
        this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
        this.eventCleanUpAge = eventCleanUpAge;
        this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
    }
}
