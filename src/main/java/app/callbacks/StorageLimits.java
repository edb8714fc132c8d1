/*
 * Two immutable byte counts. currentBytes is not checked against maxBytes, so a store past its
 * limit can be represented.
 */
package app.callbacks;

/**
 * The event store's current size on disk against its limit, in bytes.
 */
public final class StorageLimits {
    public final long currentBytes;
    public final long maxBytes;

    public StorageLimits(long currentBytes, long maxBytes) {
        this.currentBytes = currentBytes;
        this.maxBytes = maxBytes;
    }
}
