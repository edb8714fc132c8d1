/*
 * Bundles what an SQLite event store is built from: a wall clock and an uptime clock, the limits,
 * the schema name and version, and a provider for the package name. All references are final and
 * set only in the constructor.
 */
package app.persistence;

import app.provider.ValueProvider;
import app.timing.TimeSource;

/**
 * The SQLite event store as it is put together: its clocks, limits, schema and package name.
 */
public final class SqlEventStorage {
    public final TimeSource wallClock;
    public final TimeSource uptimeClock;
    public final EventStoreSettings settings;
    public final EventSchema schema;
    public final ValueProvider packageName;

    public SqlEventStorage(TimeSource wallClock, TimeSource uptimeClock, EventStoreSettings settings, EventSchema schema,
            ValueProvider packageName) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.settings = settings;
        this.schema = schema;
        this.packageName = packageName;
    }
}
