/*
 * Immutable record of one read-back event; its id is what toInClause writes into the SQL id lists.
 */
package app.store;

import app.event.EventData;
import app.event.LogEvent;

/**
 * An event as read back from the store: its row id, its destination and its data.
 */
public final class StoredEvent {
    public final long id;
    public final LogEvent context;
    public final EventData event;

    public StoredEvent(long id, LogEvent context, EventData event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}
