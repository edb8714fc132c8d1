/*
 * An immutable count paired with its EventDropReason; the count is stored without checks.
 */
package app.callbacks;

/**
 * How many events were dropped for one reason.
 */
public final class DroppedEventRecord {
    public final long count;
    public final EventDropReason reason;

    public DroppedEventRecord(long count, EventDropReason reason) {
        this.count = count;
        this.reason = reason;
    }
}
