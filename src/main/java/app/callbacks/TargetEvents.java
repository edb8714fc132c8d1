/*
 * Pairs a log source name with its list of DroppedEventRecord entries, both stored as given.
 */
package app.callbacks;

import java.util.List;

/**
 * The dropped-event counts of one log source.
 */
public final class TargetEvents {
    /** Read before a source's entry is built; it carries no value of its own. */
    public static final int INIT_FLAG = 0;

    public final String source;
    public final List<DroppedEventRecord> dropped;

    public TargetEvents(String source, List<DroppedEventRecord> dropped) {
        this.source = source;
        this.dropped = dropped;
    }
}
