/*
 * Stores its three values as given, with no null checks; extras is the caller's array, not a copy.
 */
package app.event;

import app.encoding.EventPriority;

/**
 * Where events go: the backend's name, its extras and the priority they are sent with.
 */
public final class LogEvent {
    public final String backendName;
    public final byte[] extras;
    public final EventPriority priority;

    public LogEvent(String backendName, byte[] extras, EventPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
