/*
 * An immutable report built once from its four parts. Each part is stored as given, without a copy
 * or null check. The sources list is kept by reference, so later changes to it show in the report.
 */
package app.callbacks;

import java.util.List;

/**
 * A metrics report of the event store: its time range, the dropped counts per source, the
 * storage figures and the app's namespace.
 */
public final class EventSnapshot {
    public final TimeRange timeRange;
    public final List<TargetEvents> sources;
    public final StorageLimitsHolder limits;
    public final String namespace;

    public EventSnapshot(TimeRange timeRange, List<TargetEvents> sources, StorageLimitsHolder limits, String namespace) {
        this.timeRange = timeRange;
        this.sources = sources;
        this.limits = limits;
        this.namespace = namespace;
    }
}
