/*
 * Carries a database name and a schema version as two public final values, fixed when the object
 * is built.
 */
package app.persistence;

/**
 * The event database's name and version.
 */
public final class EventSchema {
    public final String databaseName;
    public final int version;

    public EventSchema(String databaseName, int version) {
        this.databaseName = databaseName;
        this.version = version;
    }
}
