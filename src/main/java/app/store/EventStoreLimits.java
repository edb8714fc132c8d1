/*
 * Four fixed limits read through final fields. DEFAULT is built with 10,485,760 bytes, 81,920
 * bytes, 200 events and 604,800,000 ms.
 */
package app.store;

/**
 * Limits of the event store: its size on disk, the largest payload kept inline in a row, and how
 * many events one load returns, and how long an event is kept.
 */
public final class EventStoreLimits {
    /** 10 MB on disk, 80 KB inline per row, 200 events per load, kept for 7 days. */
    public static final EventStoreLimits DEFAULT = new EventStoreLimits(10L * 1024 * 1024, 80 * 1024, 200, 7L * 24 * 60 * 60 * 1000);

    public final long maxStorageBytes;
    public final int maxBlobBytes;
    public final int loadBatchSize;
    public final long maxAgeMs;

    /**
     * Unlike EventStoreSettings, the blob size comes second here, before the batch size.
     */
    public EventStoreLimits(long maxStorageBytes, int maxBlobBytes, int loadBatchSize, long maxAgeMs) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
        this.loadBatchSize = loadBatchSize;
        this.maxAgeMs = maxAgeMs;
    }
}
